/*
 * Empty holder whose @HiltModuleInfo ties the preset-export view model's KeyModule to
 * ActivityRetainedComponent, both as strings.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        modules = "org.lansaza.lib.editor.presetexport.ui.PresetExportViewModel_HiltModules.KeyModule",
        components = "dagger.hilt.android.components.ActivityRetainedComponent"
)
public class PresetExportViewModelKeyModule {
}
