/*
 * Empty holder whose @HiltModuleInfo ties the preset-export view model's BindsModule to
 * ViewModelComponent, both as strings.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        modules = "org.lansaza.lib.editor.presetexport.ui.PresetExportViewModel_HiltModules.BindsModule",
        components = "dagger.hilt.android.components.ViewModelComponent"
)
public class PresetExportViewModelBindsModule {
}
