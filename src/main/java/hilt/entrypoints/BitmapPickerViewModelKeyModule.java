/*
 * Empty holder whose @HiltModuleInfo ties the bitmap-picker view model's KeyModule to
 * ActivityRetainedComponent, both given as strings.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        modules = "org.lansaza.lib.bitmappicker.ui.BitmapPickerViewModel_HiltModules.KeyModule",
        components = "dagger.hilt.android.components.ActivityRetainedComponent"
)
public class BitmapPickerViewModelKeyModule {
}
