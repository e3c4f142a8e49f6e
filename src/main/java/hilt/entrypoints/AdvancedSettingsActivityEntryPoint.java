/*
 * Carries only a @HiltModuleInfo listing the advanced-settings activity's generated injector under
 * ActivityComponent.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        entryPoints = "org.lansaza.app.AdvancedSettingsActivity_GeneratedInjector",
        components = "dagger.hilt.android.components.ActivityComponent"
)
public class AdvancedSettingsActivityEntryPoint {
}
