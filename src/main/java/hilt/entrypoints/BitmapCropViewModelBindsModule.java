/*
 * Pairs the bitmap-crop view model's BindsModule with ViewModelComponent, both given as fully
 * qualified name strings.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        modules = "org.lansaza.lib.bitmapcrop.ui.BitmapCropViewModel_HiltModules.BindsModule",
        components = "dagger.hilt.android.components.ViewModelComponent"
)
public class BitmapCropViewModelBindsModule {
}
