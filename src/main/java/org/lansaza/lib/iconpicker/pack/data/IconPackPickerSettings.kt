/*
 * Stores the icon pack picker's state in a Preferences DataStore: recently used pack ids, a
 * per-pack filter map and the list scroll position. Filters are kept as one JSON string mapping
 * pack id to filter value, while recent packs, scroll index and offset use native set and int
 * keys. Each suspend setter reads the current value, changes it and writes it back. getSettings
 * turns stored preferences into one Settings value, filling defaults for any missing key.
 */
package org.lansaza.lib.iconpicker.pack.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.lansaza.lib.PreferencesStore
import org.lansaza.lib.iconpicker.pack.ui.IconPackPickerUIFilterValue
import org.lansaza.lib.utils.LazyValue

/**
 * Persistent storage for load and save IconPack settings, like recent
 * and filters.
 */
class IconPackPickerSettings private constructor(context: Context) : PreferencesStore(context.dataStore) {

    companion object : LazyValue<IconPackPickerSettings, Context>(::IconPackPickerSettings) {

        private const val MAX_RECENT_PACKS = 10

        /**
         * The DataStore file name also names the settings on disk, so renaming it leaves earlier
         * saved values unread.
         */
        private val Context.dataStore by preferencesDataStore("icon_pack_picker_settings")
        private val selectedFiltersKey = stringPreferencesKey("selected_filters")
        private val recentPacksKey = stringSetPreferencesKey("recent_packs")
        private val scrollIndexKey = intPreferencesKey("scroll_index")
        private val scrollOffsetKey = intPreferencesKey("scroll_offset")

        /**
         * Defaults here are also what readSettings uses for keys that were never written.
         */
        data class Settings(
            val selectedFilters: Map<String, IconPackPickerUIFilterValue> = emptyMap(),
            val recentPacks: Set<String> = emptySet(),
            val scrollIndex: Int = 0,
            val scrollOffset: Int = 0
        )
    }

    private fun readSettings(prefs: Preferences): Settings {
        val defaults = Settings()
        return Settings(
            recentPacks = prefs[recentPacksKey] ?: defaults.recentPacks,
            selectedFilters = prefs[selectedFiltersKey]?.let {
                // The filter string holds the JSON written by setFilter and is decoded back into
                // the pack-id-to-filter map.
                Json.decodeFromString<Map<String, IconPackPickerUIFilterValue>>(it)
            } ?: defaults.selectedFilters,
            scrollIndex = prefs[scrollIndexKey] ?: defaults.scrollIndex,
            scrollOffset = prefs[scrollOffsetKey] ?: defaults.scrollOffset,
        )
    }

    suspend fun getRecentPacks(): Set<String> =
        read(recentPacksKey) ?: emptySet()


    suspend fun addRecentPack(packId: String) {
        // The new id is put first, the list is cut to MAX_RECENT_PACKS, and then toSet removes
        // duplicates. Because duplicates are removed after the cut, adding a pack that is already
        // stored can leave nine entries instead of ten.
        val recent = (read(recentPacksKey) ?: emptySet<String>())
            .toMutableList()
            .apply { add(0, packId) }
            .take(MAX_RECENT_PACKS)
            .toSet()
        write(recentPacksKey, recent)
    }

    suspend fun setFilter(packId: String, filter: IconPackPickerUIFilterValue?) {
        val current = read(selectedFiltersKey)?.let {
            Json.decodeFromString<Map<String, IconPackPickerUIFilterValue>>(it)
        }
        if (current != null) {
            val updated = current.toMutableMap()
            // A null filter clears the stored filter for this pack
            if (filter == null) {
                updated.remove(packId)
            } else {
                updated[packId] = filter
            }
            write(selectedFiltersKey, Json.encodeToString(updated))
            return
        }
        // With nothing stored and a null filter, an empty JSON map is still written.
        val initial: Map<String, IconPackPickerUIFilterValue> =
            if (filter == null) emptyMap() else mapOf(packId to filter)
        write(selectedFiltersKey, Json.encodeToString(initial))
    }

    suspend fun saveScrollPosition(index: Int, offset: Int) {
        // Index and offset are stored by two separate write calls.
        write(scrollIndexKey, index)
        write(scrollOffsetKey, offset)
    }

    /**
     * Each Preferences value passed through mapData is turned into a full Settings by
     * readSettings.
     */
    fun getSettings(): Flow<Settings> = mapData { prefs -> readSettings(prefs) }
}
