/*
 * Lists the loader-preset-list activity's generated injector by name as an ActivityComponent entry
 * point.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        entryPoints = "org.lansaza.app.LoaderPresetListActivity_GeneratedInjector",
        components = "dagger.hilt.android.components.ActivityComponent"
)
public class LoaderPresetListActivityEntryPoint {
}
