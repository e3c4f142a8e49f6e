/*
 * Empty holder whose @HiltModuleInfo ties the preset-import view model's KeyModule to
 * ActivityRetainedComponent, both as strings.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        modules = "org.lansaza.lib.loader.presetimport.ui.PresetImportViewModel_HiltModules.KeyModule",
        components = "dagger.hilt.android.components.ActivityRetainedComponent"
)
public class PresetImportViewModelKeyModule {
}
