package org.lansaza.lib.fontpicker.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.model.FontPickerFilter
import org.lansaza.lib.fontpicker.model.FontPickerFilterGroup

class FontFilters {

    private val filters = Defaults.allFilters

    /**
     * Runs on Dispatchers.Default, so callers may invoke it from the main thread.
     */
    suspend fun filterFonts(
        fonts: List<FontGroup>,
        selections: Map<String, String>,
        query: String?,
        selectedValues: Set<String>
    ): List<FontGroup> = withContext(Dispatchers.Default) {

        // The text query narrows the list first, before any group filter sees it.
        var candidates = fonts.filter { it.matchesQuery(query) }

        // Builds one action per group, in the order of allFilters. A group with no entry in
        // selections passes null to findFilter.
        val actions = filters.map { it.findFilter(selections[it.groupId]) }

        this.getTypeName()

        actions.joinToString { "${it.idValue} " }

        // Each action sorts the survivors and then filters them. Filtering keeps order, so the
        // last group's sorter decides the final order.
        for (action in actions) {
            candidates = action.sorterFunction(candidates, selectedValues)
            candidates = candidates.filter { action.filterFunction(it, selectedValues) }
        }
        candidates
    }

    companion object Defaults {
        val sourceFilter = FontPickerFilterGroup(
            groupId = "FILTER_SOURCE",
            groupName = eb.a_2.q_2.action_source,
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
            groupId = "FILTER_STYLE",
            groupName = eb.a_2.q_2.action_style,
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
            groupId = "FILTER_SORT",
            groupName = eb.a_2.q_2.action_sort,
            filters = listOf(
                FontPickerFilter.sorter,
                FontPickerFilter.sortAlphabetically,
                FontPickerFilter.sortAlphabeticallyReverse,
                FontPickerFilter.sortRecentFirst
            ),
            isMultiSelect = false
        )
        /**
         * This order is the order filters are applied. Keep the sort group last so its ordering is
         * not overridden.
         */
        val allFilters = listOf(
            sourceFilter,
            styleFilter,
            sortFilter
        )
    }
}
