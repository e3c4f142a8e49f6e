/*
 * Empty holder whose @HiltModuleInfo ties the loader-preset-list view model's KeyModule to
 * ActivityRetainedComponent, both as strings.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        modules = "org.lansaza.lib.loader.viewmodel.LoaderPresetListViewModel_HiltModules.KeyModule",
        components = "dagger.hilt.android.components.ActivityRetainedComponent"
)
public class LoaderPresetListViewModelKeyModule {
}
