/*
 * Pairs the bitmap-crop view model's KeyModule with ActivityRetainedComponent, while its
 * BindsModule targets ViewModelComponent.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        modules = "org.lansaza.lib.bitmapcrop.ui.BitmapCropViewModel_HiltModules.KeyModule",
        components = "dagger.hilt.android.components.ActivityRetainedComponent"
)
public class BitmapCropViewModelKeyModule {
}
