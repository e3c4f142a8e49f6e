/*
 * Records the validation DI module against SingletonComponent; the class itself is empty.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        modules = "org.lansaza.lib.validation.di.ValidationModule",
        components = "dagger.hilt.components.SingletonComponent"
)
public class ValidationModule {
}
