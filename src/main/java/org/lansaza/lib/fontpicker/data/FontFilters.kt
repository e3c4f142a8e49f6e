/*
 * Narrows and orders a list of font groups on the Default dispatcher. Fonts are first matched
 * against the search query. Then each filter group, in the fixed order source, style, sort, picks
 * the filter selected for it and applies that filter's sorter followed by its predicate. The three
 * groups live in the companion object and are shared by every instance.
 */
package org.lansaza.lib.fontpicker.data

import fontpicker.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.model.FontPickerFilter
import org.lansaza.lib.fontpicker.model.FontPickerFilterGroup

class FontFilters {

    private val filters = Defaults.allFilters

    suspend fun filterFonts(
        fonts: List<FontGroup>,
        selections: Map<String, String>,
        query: String?,
        selectedValues: Set<String>
    ): List<FontGroup> = withContext(Dispatchers.Default) {

        var candidates = fonts.filter { it.matchesQuery(query) }

        // selections maps a group id to the chosen filter's id; a group with no entry passes null
        // to findFilter, so findFilter decides the default for that group.
        val actions = filters.map { it.findFilter(selections[it.id]) }

        this.getTypeName()

        actions.joinToString { "${it.id} " }

        // Within each group the sorter runs before the predicate, and the sort group is applied
        // last, so its ordering is the one the result keeps.
        for (action in actions) {
            candidates = action.sorter(candidates, selectedValues)
            candidates = candidates.filter { action.filter(it, selectedValues) }
        }
        candidates
    }

    companion object Defaults {
        val sourceFilter = FontPickerFilterGroup(
            id = "FILTER_SOURCE",
            titleResId = R.string.action_source,
            filters = listOf(
                FontPickerFilter.sourceAll,
                FontPickerFilter.sourceGoogle,
                FontPickerFilter.sourceLocal,
                FontPickerFilter.sourceSystem,
                FontPickerFilter.sourcePreset,
                FontPickerFilter.sourceRecent
            )
        )

        private val styleFilter = FontPickerFilterGroup(
            id = "FILTER_STYLE",
            titleResId = R.string.action_style,
            filters = listOf(
                FontPickerFilter.styleAll,
                FontPickerFilter.styleDisplay,
                FontPickerFilter.styleHandwriting,
                FontPickerFilter.styleMonospace,
                FontPickerFilter.styleSans,
                FontPickerFilter.styleSerif
            )
        )
        private val sortFilter = FontPickerFilterGroup(
            id = "FILTER_SORT",
            titleResId = R.string.action_sort,
            filters = listOf(
                FontPickerFilter.sortRandom,
                FontPickerFilter.sortAlpha,
                FontPickerFilter.sortAlphaReverse,
                FontPickerFilter.sortRecent
            ),
            filterDisplayedEntries = false
        )
        /**
         * filterFonts applies the groups in the order of this list.
         */
        val allFilters = listOf(
            sourceFilter,
            styleFilter,
            sortFilter
        )
    }
}
