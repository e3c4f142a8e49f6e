/*
 * Empty holder whose @HiltModuleInfo ties the icon-picker view model's KeyModule to
 * ActivityRetainedComponent, both as strings.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        modules = "org.lansaza.lib.iconpicker.icon.ui.IconPickerViewModel_HiltModules.KeyModule",
        components = "dagger.hilt.android.components.ActivityRetainedComponent"
)
public class IconPickerViewModelKeyModule {
}
