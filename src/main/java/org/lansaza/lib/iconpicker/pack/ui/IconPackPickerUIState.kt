/*
 * Holds the icon pack picker screen state as an immutable data class whose defaults describe the
 * starting screen.
 */
package org.lansaza.lib.iconpicker.pack.ui

import androidx.compose.ui.text.input.TextFieldValue
import org.lansaza.lib.theme.widgets.UiMessage
import resources.R as AppResources

/**
 * By default: empty search text, the source, category and sort filters in that order with nothing
 * selected, loading true, scroll index and offset zero, and no error messages.
 */
data class IconPackPickerUIState(
    val searchText: TextFieldValue = TextFieldValue(""),
    val filterState: List<IconPackPickerUIFilterState> = listOf(
        IconPackPickerUIFilterState(
            "source",
            AppResources.string.action_source,
            IconFilter.Source
        ),
        IconPackPickerUIFilterState(
            "category",
            AppResources.string.icon_pack_filter_category,
            IconFilter.Category
        ),
        IconPackPickerUIFilterState(
            "sort",
            AppResources.string.action_sort,
            IconFilter.Sort
        )
    ),
    val loading: Boolean = true,
    val initialFirstVisibleItemIndex: Int = 0,
    val initialFirstVisibleItemScrollOffset: Int = 0,
    val errorMessages: List<UiMessage> = emptyList(),
)
