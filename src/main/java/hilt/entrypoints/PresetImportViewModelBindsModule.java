/*
 * Empty holder whose @HiltModuleInfo ties the preset-import view model's BindsModule to
 * ViewModelComponent, both as strings.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        modules = "org.lansaza.lib.loader.presetimport.ui.PresetImportViewModel_HiltModules.BindsModule",
        components = "dagger.hilt.android.components.ViewModelComponent"
)
public class PresetImportViewModelBindsModule {
}
