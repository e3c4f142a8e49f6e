/*
 * Lists the location-picker-settings activity's generated injector by name as an entry point of
 * ActivityComponent.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        entryPoints = "org.lansaza.app.LocationPickerSettingsActivity_GeneratedInjector",
        components = "dagger.hilt.android.components.ActivityComponent"
)
public class LocationPickerSettingsActivityEntryPoint {
}
