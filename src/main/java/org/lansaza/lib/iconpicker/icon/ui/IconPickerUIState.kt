/*
 * Holds the immutable state of the icon picker screen: the two collection values, the search
 * field, a saved scroll position, sheet visibility, toggle settings, loading and busy flags, and
 * error messages exposed through UiMessageState.
 */
package org.lansaza.lib.iconpicker.icon.ui

import androidx.compose.ui.text.input.TextFieldValue
import org.lansaza.feature.icons.IconCollection
import org.lansaza.feature.icons.IconCollection2
import org.lansaza.lib.theme.widgets.UiMessage
import org.lansaza.lib.theme.widgets.UiMessageState
import unnamed.ToggleableSetting

/**
 * A fresh state reads as loading because isLoading defaults to true, and the scroll index and
 * offset default to 0, the top of the list.
 */
data class IconPickerUIState(
    val collectionInfo: IconCollection2? = null,
    val collectionIcons: IconCollection? = null,
    val searchText: TextFieldValue = TextFieldValue(""),
    val initialFirstVisibleItemIndex: Int = 0,
    val initialFirstVisibleItemScrollOffset: Int = 0,
    val showBottomSheet: Boolean = false,
    val settings: List<ToggleableSetting> = listOf(),
    val isLoading: Boolean = true,
    val isBusy: Boolean = false,
    override val errorMessages: List<UiMessage> = listOf(),
) : UiMessageState
