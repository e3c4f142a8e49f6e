package org.lansaza.lib.iconpicker.pack.ui

import af.IconCollectionEntry
import androidx.compose.ui.text.input.TextFieldValue
import ic.AppResources

/**
 * Defaults set the first frame: empty search, loading true, scroll at the top, no errors, and the
 * filters in the fixed order source, category, sort.
 */
data class IconPackPickerUIState(
    val searchText: TextFieldValue = TextFieldValue(""),
    val filterState: List<IconPackPickerUIFilterState> = listOf(
        IconPackPickerUIFilterState(
            "source",
            AppResources.string.action_source,
            IconFilter.Source.instance
        ),
        IconPackPickerUIFilterState(
            "category",
            AppResources.string.icon_pack_filter_category,
            IconFilter.Category.instance
        ),
        IconPackPickerUIFilterState(
            "sort",
            AppResources.string.action_sort,
            IconFilter.Sort.instance
        )
    ),
    val loading: Boolean = true,
    val initialFirstVisibleItemIndex: Int = 0,
    val initialFirstVisibleItemScrollOffset: Int = 0,
    val errorMessages: List<IconCollectionEntry> = emptyList(),
)
