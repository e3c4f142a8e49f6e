/*
 * Stores icon picker state in a Preferences DataStore named icon_picker_settings and exposes it as
 * a flow of Settings. Instances come from the companion, a LazyValue built from the private
 * constructor with a Context. Reads go through observeSettings, which turns each stored
 * Preferences snapshot into Settings. Writes go through the setters and saveScrollPosition, which
 * all call the inherited write with the companion's keys.
 */
package org.lansaza.lib.iconpicker.icon.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import org.lansaza.lib.PreferencesStore
import org.lansaza.lib.utils.LazyValue

class IconPickerSettings private constructor(
    context: Context,
) : PreferencesStore(context.dataStore) {
    companion object : LazyValue<IconPickerSettings, Context>(::IconPickerSettings) {
        /**
         * The delegate on Context gives the store that every key below is read from and written
         * to.
         */
        private val Context.dataStore by preferencesDataStore(name = "icon_picker_settings")
        private val scrollIndexKey = intPreferencesKey("scroll_index")
        private val scrollOffsetKey = intPreferencesKey("scroll_offset")
        private val collectionIdKey = stringPreferencesKey("scroll_collection_id")

        // Boolean settings are stored as ints (1 = on, 0 = off)
        val showLabelsKey = intPreferencesKey("show_labels")
        /**
         * Both boolean keys are public so UI code can use their names as setting ids.
         */
        val compactViewKey = intPreferencesKey("compact_view")

        /**
         * The defaults here are the same values toSettings uses when a key is absent.
         */
        data class Settings(
            val scrollIndex: Int = 0,
            val scrollOffset: Int = 0,
            val collectionId: String? = null,
            val showLabels: Boolean = false,
            val compactView: Boolean = false,
        )

        /**
         * Missing keys become 0, null or false. Any stored int above 0 reads as true, so 1 gives
         * true and 0 or a negative value gives false.
         */
        private fun Preferences.toSettings(): Settings {
            return Settings(
                scrollIndex = get(scrollIndexKey) ?: 0,
                scrollOffset = get(scrollOffsetKey) ?: 0,
                collectionId = get(collectionIdKey),
                showLabels = get(showLabelsKey)?.let { it > 0 } ?: false,
                compactView = get(compactViewKey)?.let { it > 0 } ?: false,
            )
        }
    }

    /**
     * Each access calls mapData again and returns a fresh flow.
     */
    val observeSettings: Flow<Settings>
        get() = mapData { it.toSettings() }

    /**
     * Stores 1 for true and 0 for false, which toSettings reads back through the > 0 test.
     */
    suspend fun setCompactView(compactView: Boolean) = write(compactViewKey, if (compactView) 1 else 0)

    suspend fun saveScrollPosition(
        scrollIndex: Int,
        scrollOffset: Int,
        collectionId: String,
    ) {
        // Index, offset and collection id go through three separate write calls, in this order.
        write(scrollIndexKey, scrollIndex)
        write(scrollOffsetKey, scrollOffset)
        write(collectionIdKey, collectionId)
    }

    suspend fun setShowLabels(showLabels: Boolean) = write(showLabelsKey, if (showLabels) 1 else 0)
}
