/*
 * Empty holder whose @HiltModuleInfo ties the bitmap-picker view model's BindsModule to
 * ViewModelComponent, both given as strings.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        modules = "org.lansaza.lib.bitmappicker.ui.BitmapPickerViewModel_HiltModules.BindsModule",
        components = "dagger.hilt.android.components.ViewModelComponent"
)
public class BitmapPickerViewModelBindsModule {
}
