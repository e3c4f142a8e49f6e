/*
 * Reads the "loader_settings" DataStore into a Settings pair of preview background style and list
 * view style. observeSettings maps each preferences snapshot through loadSettings. Both values are
 * stored as enum constant names. Instances come through the companion LazyValue because the
 * constructor is private.
 */
package org.lansaza.lib.loader

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import org.lansaza.lib.PreferencesStore
import org.lansaza.lib.loader.options.LoaderListViewStyle
import org.lansaza.lib.options.PreviewBGStyle
import org.lansaza.lib.utils.LazyValue

class LoaderSettings private constructor(
    context: Context
) : PreferencesStore(
    context.dataStore
) {

    suspend fun observeSettings(): Flow<Settings> =
        mapData { loadSettings(it) }

    // Load the values
    private fun loadSettings(
        prefs: Preferences
    ): Settings {
        val defaultValue = Settings()
        // valueOf matches the exact constant name and throws IllegalArgumentException for anything
        // else. The catch turns that into null, so the elvis falls back to the default. A stored
        // "FOO", for example, yields SYSTEM_BACKGROUND.
        val previewBgStyle = prefs[previewBgStyleKey]?.let { key ->
            try {
                PreviewBGStyle.valueOf(key)
            } catch (_: IllegalArgumentException) {
                null
            }
        } ?: defaultValue.previewBGStyle
        // Same handling as the preview style: an unknown or renamed name falls back to NORMAL
        // instead of failing the flow.
        val listViewStyle = prefs[listViewStyleKey]?.let { key ->
            try {
                LoaderListViewStyle.valueOf(key)
            } catch (_: IllegalArgumentException) {
                null
            }
        } ?: defaultValue.listViewStyle
        return Settings(
            previewBGStyle = previewBgStyle,
            listViewStyle = listViewStyle
        )
    }

    companion object : LazyValue<LoaderSettings, Context>(::LoaderSettings) {

        /**
         * This file name is separate from the preset settings store, so these keys never mix with
         * the URI sets.
         */
        private val Context.dataStore by preferencesDataStore("loader_settings")

        /**
         * Both keys hold enum names as strings, so renaming a constant makes its saved value fall
         * back to the default.
         */
        val previewBgStyleKey = stringPreferencesKey("preview_bg_style")
        val listViewStyleKey = stringPreferencesKey("list_view_style")

        data class Settings(
            val previewBGStyle: PreviewBGStyle = PreviewBGStyle.SYSTEM_BACKGROUND,
            val listViewStyle: LoaderListViewStyle = LoaderListViewStyle.NORMAL,
        )

    }

}
