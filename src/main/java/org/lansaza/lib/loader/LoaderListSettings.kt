/*
 * Stores the loader list's display choices in a DataStore named loader_settings and exposes them
 * as a Flow of Settings. Both choices are saved as enum names under the string keys in the
 * companion. Reading maps each preferences snapshot back to enum values and fills any gaps with
 * the Settings defaults. Instances come from the companion's SingletonHolder, built from a
 * Context.
 */
package org.lansaza.lib.loader

import android.content.Context
import androidx.datastore.preferences.core.preferencesKey
import kotlinx.coroutines.flow.Flow
import org.lansaza.lib.DataStoreSettings
import org.lansaza.lib.loader.options.LoaderListViewStyle
import org.lansaza.lib.options.PreviewBGStyle
import org.lansaza.lib.utils.SingletonHolder

class LoaderListSettings private constructor(context: Context) :
    DataStoreSettings(context, "loader_settings") {

    /**
     * Each emitted preferences snapshot yields a new Settings. For example, a missing preview key
     * plus a stored NORMAL list style gives Settings(SYSTEM_BACKGROUND, NORMAL).
     */
    suspend fun getSettingsFlow(): Flow<Settings> {
        return transformPreferences { prefs ->
            val defaults = Settings()
            // Stored names that no longer match an enum entry fall back to the defaults
            val previewBGStyle = prefs[PREVIEW_BG_STYLE_KEY]?.let {
                try {
                    PreviewBGStyle.valueOf(it)
                } catch (e: IllegalArgumentException) {
                    null
                }
            } ?: defaults.getPreviewBGStyle()
            val listViewStyle = prefs[LIST_VIEW_STYLE_KEY]?.let {
                try {
                    LoaderListViewStyle.valueOf(it)
                } catch (e: IllegalArgumentException) {
                    null
                }
            } ?: defaults.getListViewStyle()
            Settings(previewBGStyle, listViewStyle)
        }
    }

    companion object : SingletonHolder<LoaderListSettings, Context>(::LoaderListSettings) {

        val PREVIEW_BG_STYLE_KEY = preferencesKey<String>("preview_bg_style")

        val LIST_VIEW_STYLE_KEY = preferencesKey<String>("list_view_style")

        /**
         * These defaults apply whenever a key is absent or holds an unknown name.
         */
        data class Settings(
            private val previewBGStyle: PreviewBGStyle = PreviewBGStyle.SYSTEM_BACKGROUND,
            private val listViewStyle: LoaderListViewStyle = LoaderListViewStyle.NORMAL
        ) {
            fun getListViewStyle() = listViewStyle

            fun getPreviewBGStyle() = previewBGStyle
        }
    }
}
