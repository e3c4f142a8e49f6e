/*
 * Singleton settings store for the preset editor, kept in a DataStore named editor_settings. Its
 * companion holds the preference key and a Settings value whose preview background style defaults
 * to the system background.
 */
package org.lansaza.lib.editor

import android.content.Context
import androidx.datastore.preferences.core.preferencesKey
import org.lansaza.lib.DataStoreSettings
import org.lansaza.lib.options.PreviewBGStyle
import org.lansaza.lib.utils.SingletonHolder

class PresetEditorSettings private constructor(context: Context) :
    DataStoreSettings(
        context,
        "editor_settings"
    ) {
    companion object : SingletonHolder<PresetEditorSettings, Context>(::PresetEditorSettings) {
        /**
         * Holds the preview background style as a String.
         */
        val PREVIEW_BG_STYLE =
            preferencesKey<String>(
                "preview_bg_style"
            )

        data class Settings(
            val previewBGStyle: PreviewBGStyle = PreviewBGStyle.SYSTEM_BACKGROUND,
        )
    }
}
