/*
 * Empty holder whose @HiltModuleInfo ties the location-picker-settings view model's BindsModule to
 * ViewModelComponent, both given as strings.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        modules = "org.lansaza.lib.appsettings.viewmodel.LocationPickerSettingsViewModel_HiltModules.BindsModule",
        components = "dagger.hilt.android.components.ViewModelComponent"
)
public class LocationPickerSettingsViewModelBindsModule {
}
