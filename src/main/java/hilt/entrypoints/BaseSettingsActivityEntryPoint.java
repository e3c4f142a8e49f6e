/*
 * Carries only a @HiltModuleInfo listing the base-settings activity's generated injector under
 * ActivityComponent.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        entryPoints = "org.lansaza.app.BaseSettingsActivity_GeneratedInjector",
        components = "dagger.hilt.android.components.ActivityComponent"
)
public class BaseSettingsActivityEntryPoint {
}
