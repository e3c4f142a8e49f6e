/*
 * Turns each snapshot of the "loader_preset_settings" DataStore into a Settings value with a
 * discover-section flag and two sets of recent and favourite URIs. observeSettings hands
 * loadSettings to the inherited mapData, so every emitted Preferences snapshot is converted.
 * Missing keys fall back to the Settings defaults. The constructor is private, so instances come
 * through the companion, a LazyValue built from that constructor.
 */
package org.lansaza.lib.loader

import android.content.Context
import android.net.Uri
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import org.lansaza.lib.PreferencesStore
import org.lansaza.lib.utils.LazyValue

class LoaderPresetSettings private constructor(
    context: Context,
) : PreferencesStore(
    context.dataStore
) {

    fun observeSettings(): Flow<Settings> =
        mapData { loadSettings(it) }

    // Load the values, keeping at most 100 entries per URI set
    private fun loadSettings(
        prefs: Preferences,
    ): Settings {
        // A default instance supplies the fallback for every key that is absent from the snapshot.
        val defaultValue = Settings()
        // Each stored string is passed to Uri.parse. take(100) runs before toHashSet, so which
        // entries survive depends on the stored set's iteration order: 150 stored strings give 100
        // URIs.
        return Settings(
            shouldShowDiscoverSection = prefs[showDiscoverKey] ?: defaultValue.shouldShowDiscoverSection,
            recentUriList = prefs[recentListKey]
                ?.map { Uri.parse(it) }
                ?.take(100)
                ?.toHashSet() ?: defaultValue.recentUriList,
            faveUriSet = prefs[faveListKey]
                ?.map { Uri.parse(it) }
                ?.take(100)
                ?.toHashSet() ?: defaultValue.faveUriSet,
        )
    }

    companion object : LazyValue<LoaderPresetSettings, Context>(::LoaderPresetSettings) {

        /**
         * The preferencesDataStore delegate backs every instance with the same file name.
         */
        private val Context.dataStore by preferencesDataStore("loader_preset_settings")

        val lastMainFilterKey = stringPreferencesKey("last_main_filter")
        val recentListKey = stringSetPreferencesKey("recent_list")
        val faveListKey = stringSetPreferencesKey("fave_list")
        val showDiscoverKey = booleanPreferencesKey("show_discover")

        /**
         * Defaults: the discover section is shown, and both URI sets are empty.
         */
        data class Settings(
            val shouldShowDiscoverSection: Boolean = true,
            val recentUriList: HashSet<Uri> = HashSet(),
            val faveUriSet: HashSet<Uri> = HashSet()
        )

    }

}
