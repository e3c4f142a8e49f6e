/*
 * Holds one immutable snapshot of a font picker screen's state: the loaded and filtered font
 * groups, the selection, filter choices, search text, starting scroll position, loading flag and
 * errors.
 */
package org.lansaza.lib.fontpicker.ui

import androidx.compose.ui.text.input.TextFieldValue

import org.lansaza.lib.theme.widgets.UiMessage

import org.lansaza.lib.fontpicker.data.FontFilters
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.model.FontPickerFilterGroup

/**
 * All fields are vals, so an update means a copy. By default no fonts are loaded, nothing is
 * selected, every filter group from FontFilters.allFilters is offered and the list starts at the
 * top.
 */
data class FontPickerUiState(
    val sampleText: String = "A brown quick fox jumps over the lazy dog",
    val fontGroups: List<FontGroup> = emptyList(),
    val filteredFontGroups: List<FontGroup> = emptyList(),
    val fontGroupSelection: FontGroup? = null,
    val fontFilterGroups: List<FontPickerFilterGroup> = FontFilters.allFilters,
    val fontFilterSelection: Map<String, String> = emptyMap(),
    val searchText: TextFieldValue = TextFieldValue(""),
    val initialFirstVisibleItemIndex: Int = 0,
    val initialFirstVisibleItemScrollOffset: Int = 0,
    val loading: Boolean = false,
    val errorMessages: List<UiMessage> = emptyList(),
)
