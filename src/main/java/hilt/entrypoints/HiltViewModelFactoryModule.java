/*
 * Pairs Hilt's view-model factory wrapper module with ViewModelComponent through @HiltModuleInfo
 * strings; the class declares nothing else.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        modules = "dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule",
        components = "dagger.hilt.android.components.ViewModelComponent"
)
public class HiltViewModelFactoryModule {
}
