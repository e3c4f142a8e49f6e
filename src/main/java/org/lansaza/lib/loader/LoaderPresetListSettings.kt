/*
 * Reads the loader screen's preferences from the DataStore named "loader_settings" and exposes
 * them as a flow of Settings. Instances are created only through the companion, which passes the
 * private constructor to SingletonHolder. The companion also holds the preference keys that
 * getSettingsFlow reads.
 */
package org.lansaza.lib.loader

import android.content.Context
import android.net.Uri
import androidx.datastore.preferences.core.preferencesKey
import androidx.datastore.preferences.core.preferencesSetKey
import kotlinx.coroutines.flow.Flow
import org.lansaza.lib.DataStoreSettings
import org.lansaza.lib.utils.SingletonHolder

class LoaderPresetListSettings private constructor(context: Context):
    DataStoreSettings(context, "loader_settings") {

    companion object : SingletonHolder<LoaderPresetListSettings, Context>(::LoaderPresetListSettings) {

        data class Settings(
            val shouldShowDiscoverSection: Boolean = true,
            val recentUriList: HashSet<Uri> = HashSet(),
            val faveUriSet: HashSet<Uri> = HashSet(),
        )

        val lastMainFilterKey = preferencesKey<String>("last_main_filter")
        val recentListKey = preferencesSetKey<String>("recent_list")
        val faveListKey = preferencesSetKey<String>("fave_list")
        val showDiscoverKey = preferencesKey<Boolean>("show_discover")
    }

    /**
     * Each preferences snapshot handed to the lambda as it is turned into one Settings value.
     */
    suspend fun getSettingsFlow(): Flow<Settings> = transformPreferences {
        // Missing values fall back to the defaults of Settings
        val defaults = Settings()
        Settings(
            shouldShowDiscoverSection = it[showDiscoverKey] ?: defaults.shouldShowDiscoverSection,
            recentUriList = it[recentListKey]?.map {
                Uri.parse(it)
            }?.take(100)?.toHashSet() ?: defaults.recentUriList,
            faveUriSet = it[faveListKey]?.map {
                Uri.parse(it)
            }?.take(100)?.toHashSet() ?: defaults.faveUriSet
        )
    }
}
