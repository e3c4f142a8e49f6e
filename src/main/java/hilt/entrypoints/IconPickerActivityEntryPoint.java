/*
 * Lists the icon-picker activity's generated injector as an entry point of ActivityComponent.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        entryPoints = "org.lansaza.app.IconPickerActivity_GeneratedInjector",
        components = "dagger.hilt.android.components.ActivityComponent"
)
public class IconPickerActivityEntryPoint {
}
