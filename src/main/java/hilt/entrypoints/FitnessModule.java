/*
 * Records the fitness module against SingletonComponent; the class itself is empty.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        modules = "org.lansaza.feature.fitness.FitnessModule",
        components = "dagger.hilt.components.SingletonComponent"
)
public class FitnessModule {
}
