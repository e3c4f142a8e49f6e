/*
 * Empty holder whose @HiltModuleInfo ties the loader-preset-list view model's BindsModule to
 * ViewModelComponent, both as strings.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        modules = "org.lansaza.lib.loader.viewmodel.LoaderPresetListViewModel_HiltModules.BindsModule",
        components = "dagger.hilt.android.components.ViewModelComponent"
)
public class LoaderPresetListViewModelBindsModule {
}
