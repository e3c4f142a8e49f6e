/*
 * Lists the icon-pack-picker activity's generated injector by name as an ActivityComponent entry
 * point.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        entryPoints = "org.lansaza.app.IconPackPickerActivity_GeneratedInjector",
        components = "dagger.hilt.android.components.ActivityComponent"
)
public class IconPackPickerActivityEntryPoint {
}
