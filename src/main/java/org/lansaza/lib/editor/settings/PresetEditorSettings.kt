/*
 * Keeps editor preferences in a DataStore named "editor_settings": preview background style,
 * default export action and last export mode. Single keys are read and written through suspend
 * helpers inherited from PreferencesStore, and observeSettings maps each stored snapshot to a
 * Settings value. A key that is missing or holds an unknown value falls back to the Settings
 * defaults.
 */
package org.lansaza.lib.editor.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import org.lansaza.lib.PreferencesStore
import org.lansaza.lib.options.PreviewBGStyle

class PresetEditorSettings(
    context: Context
) : PreferencesStore(context.dataStore) {

    companion object {
        /**
         * The preferencesDataStore delegate hands back the same DataStore for this name on every
         * instance, so separate PresetEditorSettings objects share one file.
         */
        private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "editor_settings")
        val previewBgStyleKey = stringPreferencesKey("preview_bg_style")
        val defaultExportActionKey = stringPreferencesKey("default_export_action")
        val lastExportModeKey = stringPreferencesKey("last_export_mode")
    }

    data class Settings(
        val previewBGStyle: PreviewBGStyle = PreviewBGStyle.SYSTEM_BACKGROUND,
        val defaultExportAction: String = "",
        val lastExportMode: String = "",
    )

    suspend fun observeSettings(): Flow<Settings> {
        return mapData {
            it.loadSettings()
        }
    }

    suspend fun setLastExportMode(mode: String) {
        write(lastExportModeKey, mode)
    }

    suspend fun getLastExportMode(): String? {
        return read(lastExportModeKey)
    }

    /**
     * A null argument is stored as the text "null", which toBooleanStrictOrNull reads back as
     * null, so true, false and unset all survive a round trip.
     */
    suspend fun setDefaultExportAction(overwrite: Boolean?) {
        write(defaultExportActionKey, overwrite.toString())
    }

    suspend fun shouldOverwriteOnExport(): Boolean? {
        return read(defaultExportActionKey)
            ?.toBooleanStrictOrNull()
    }

    /**
     * If a stored style name is not a PreviewBGStyle constant, valueOf throws
     * IllegalArgumentException, and the style falls back to SYSTEM_BACKGROUND instead of failing
     * the flow.
     */
    private fun Preferences.loadSettings(): Settings {
        val default = Settings()
        return Settings(
            this[previewBgStyleKey]
                ?.let {
                    try {
                        PreviewBGStyle.valueOf(it)
                    } catch (ex: IllegalArgumentException) {
                        null
                    }
                } ?: default.previewBGStyle,
            this[defaultExportActionKey] ?: default.defaultExportAction,
            this[lastExportModeKey] ?: default.lastExportMode,
        )
    }
}
