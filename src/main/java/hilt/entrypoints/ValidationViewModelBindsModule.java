/*
 * Pairs the validation view model's BindsModule with ViewModelComponent, both given as fully
 * qualified strings.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        modules = "org.lansaza.lib.validation.ui.ValidationViewModel_HiltModules.BindsModule",
        components = "dagger.hilt.android.components.ViewModelComponent"
)
public class ValidationViewModelBindsModule {
}
