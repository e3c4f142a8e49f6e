/*
 * Annotation-only class that pairs the auth backend module with SingletonComponent by name.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        modules = "org.lansaza.feature.auth.AuthBackendModule",
        components = "dagger.hilt.components.SingletonComponent"
)
public class AuthBackendModule {
}
