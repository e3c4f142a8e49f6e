/*
 * Annotation-only class that pairs the auth manager module with ActivityComponent by name.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        modules = "org.lansaza.feature.auth.AuthManagerModule",
        components = "dagger.hilt.android.components.ActivityComponent"
)
public class AuthManagerModule {
}
