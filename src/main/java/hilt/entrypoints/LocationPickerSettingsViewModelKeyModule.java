/*
 * Empty holder whose @HiltModuleInfo ties the location-picker-settings view model's KeyModule to
 * ActivityRetainedComponent, both given as strings.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        modules = "org.lansaza.lib.appsettings.viewmodel.LocationPickerSettingsViewModel_HiltModules.KeyModule",
        components = "dagger.hilt.android.components.ActivityRetainedComponent"
)
public class LocationPickerSettingsViewModelKeyModule {
}
