/*
 * Pairs the validation view model's KeyModule with ActivityRetainedComponent, both given as fully
 * qualified strings.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        modules = "org.lansaza.lib.validation.ui.ValidationViewModel_HiltModules.KeyModule",
        components = "dagger.hilt.android.components.ActivityRetainedComponent"
)
public class ValidationViewModelKeyModule {
}
