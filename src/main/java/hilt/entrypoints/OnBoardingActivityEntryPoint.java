/*
 * Lists the onboarding activity's generated injector as an entry point of ActivityComponent.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        entryPoints = "org.lansaza.app.OnBoardingActivity_GeneratedInjector",
        components = "dagger.hilt.android.components.ActivityComponent"
)
public class OnBoardingActivityEntryPoint {
}
