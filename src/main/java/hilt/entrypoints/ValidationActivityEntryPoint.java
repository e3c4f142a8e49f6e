/*
 * Lists the validation activity's generated injector as an entry point of ActivityComponent.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        entryPoints = "org.lansaza.app.ValidationActivity_GeneratedInjector",
        components = "dagger.hilt.android.components.ActivityComponent"
)
public class ValidationActivityEntryPoint {
}
