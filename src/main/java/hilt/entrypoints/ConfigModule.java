/*
 * Records the config module against SingletonComponent; the class has no members.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        modules = "org.lansaza.config.ConfigModule",
        components = "dagger.hilt.components.SingletonComponent"
)
public class ConfigModule {
}
