/*
 * Empty holder whose @HiltModuleInfo ties the icon-pack-picker view model's BindsModule to
 * ViewModelComponent, both as strings.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        modules = "org.lansaza.lib.iconpicker.pack.ui.IconPackPickerViewModel_HiltModules.BindsModule",
        components = "dagger.hilt.android.components.ViewModelComponent"
)
public class IconPackPickerViewModelBindsModule {
}
