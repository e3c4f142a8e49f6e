/*
 * Records the preset editor settings module against SingletonComponent; the class itself has no
 * members.
 */
package hilt.entrypoints;

import hiltmeta.HiltModuleInfo;

@HiltModuleInfo(
        modules = "org.lansaza.lib.editor.settings.PresetEditorSettingsModule",
        components = "dagger.hilt.components.SingletonComponent"
)
public class PresetEditorSettingsModule2 {
}
