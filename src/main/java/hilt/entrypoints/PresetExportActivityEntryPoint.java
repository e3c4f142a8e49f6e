/*
 * Lists the preset-export activity's generated injector by name as an ActivityComponent entry
 * point.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        entryPoints = "org.lansaza.app.PresetExportActivity_GeneratedInjector",
        components = "dagger.hilt.android.components.ActivityComponent"
)
public class PresetExportActivityEntryPoint {
}
