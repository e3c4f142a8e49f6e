/*
 * Lists the bitmap-picker activity's generated injector as an entry point, tied to
 * ActivityComponent by name.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        entryPoints = "org.lansaza.app.BitmapPickerActivity_GeneratedInjector",
        components = "dagger.hilt.android.components.ActivityComponent"
)
public class BitmapPickerActivityEntryPoint {
}
