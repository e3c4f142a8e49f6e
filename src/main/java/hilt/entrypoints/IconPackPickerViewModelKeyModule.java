/*
 * Empty holder whose @HiltModuleInfo ties the icon-pack-picker view model's KeyModule to
 * ActivityRetainedComponent, both as strings.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        modules = "org.lansaza.lib.iconpicker.pack.ui.IconPackPickerViewModel_HiltModules.KeyModule",
        components = "dagger.hilt.android.components.ActivityRetainedComponent"
)
public class IconPackPickerViewModelKeyModule {
}
