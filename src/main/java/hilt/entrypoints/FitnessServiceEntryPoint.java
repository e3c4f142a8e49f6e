/*
 * Lists the fitness service's generated injector by name as an entry point of ServiceComponent.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        entryPoints = "org.lansaza.lib.services.FitnessService_GeneratedInjector",
        components = "dagger.hilt.android.components.ServiceComponent"
)
public class FitnessServiceEntryPoint {
}
