/*
 * Keeps the font picker's settings in a DataStore file named font_picker_settings, with instances
 * made through the LazyValue companion from the private constructor. Pinned fonts and the filter
 * selection are stored as newline-joined strings, and the scroll position as two ints.
 * settingsFlow decodes the filter selection and scroll values on each emission, while pinned fonts
 * are read and written by separate suspend calls.
 */
package org.lansaza.lib.fontpicker.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import org.lansaza.lib.PreferencesStore
import org.lansaza.lib.utils.LazyValue

/**
 * The font picker's own settings: pinned fonts (most recent first), the filter selection and the
 * list's scroll position.
 */
class FontRepository private constructor(
    context: Context,
) : PreferencesStore(context.dataStore) {

    companion object : LazyValue<FontRepository, Context>(::FontRepository) {
        private val Context.dataStore by preferencesDataStore(name = "font_picker_settings")
        private val pinnedFontsKey = stringPreferencesKey("pinned_fonts")
        private val filterSelectionKey = stringPreferencesKey("filter_selection")
        private val scrollIndexKey = intPreferencesKey("scroll_index")
        private val scrollOffsetKey = intPreferencesKey("scroll_offset")

        // Lists are stored one entry a line; a filter selection as "group=filter" lines.
        private fun Preferences.toSettings(): Settings =
            Settings(
                fontFilterSelection = get(filterSelectionKey).orEmpty().lines()
                    .filter { it.contains('=') }
                    .associate { it.substringBefore('=') to it.substringAfter('=') },
                initialScrollIndex = get(scrollIndexKey) ?: 0,
                initialScrollOffset = get(scrollOffsetKey) ?: 0,
            )
    }

    /**
     * Defaults match an empty store: no filter choices and the list scrolled to the top.
     */
    data class Settings(
        val fontFilterSelection: Map<String, String> = emptyMap(),
        val initialScrollIndex: Int = 0,
        val initialScrollOffset: Int = 0,
    )

    val settingsFlow: Flow<Settings>
        get() = mapData { it.toSettings() }

    /**
     * Blank lines are dropped, so a missing or empty stored string gives an empty set rather than
     * a set holding one empty name.
     */
    suspend fun loadPinnedFonts(): Set<String> =
        read(pinnedFontsKey).orEmpty().lines().filter { it.isNotEmpty() }.toSet()

    suspend fun savePinnedFonts(fonts: Set<String>) = write(pinnedFontsKey, fonts.joinToString("\n"))

    /**
     * Reading splits lines and cuts each at its first '=', so keys must hold no '=' and neither
     * part a newline; a value may hold '=': "a=b=c" reads back as key "a", value "b=c".
     */
    suspend fun saveFilterSelection(selection: Map<String, String>) =
        write(filterSelectionKey, selection.entries.joinToString("\n") { "${it.key}=${it.value}" })

    /**
     * Stores the index and offset that settingsFlow hands back as initialScrollIndex and
     * initialScrollOffset, writing the index first.
     */
    suspend fun saveSortPosition(position: Int, offset: Int) {
        write(scrollIndexKey, position)
        write(scrollOffsetKey, offset)
    }
}
