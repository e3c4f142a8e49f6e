/*
 * Names the bitmap-crop activity's generated injector as an entry point for ActivityComponent.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        entryPoints = "org.lansaza.app.BitmapCropActivity_GeneratedInjector",
        components = "dagger.hilt.android.components.ActivityComponent"
)
public class BitmapCropActivityEntryPoint {
}
