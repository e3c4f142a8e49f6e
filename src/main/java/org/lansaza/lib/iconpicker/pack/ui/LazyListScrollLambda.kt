package org.lansaza.lib.iconpicker.pack.ui

import androidx.compose.foundation.lazy.LazyListState

// Hands the list's current scroll position to the view model
internal class LazyListScrollLambda(
    private val viewModel: IconPackPickerViewModel,
    private val listState: LazyListState
) {
    suspend operator fun invoke() {
        // Sends the first visible item index, then its scroll offset in pixels.
        viewModel.setGridSize(listState.firstVisibleItemIndex, listState.firstVisibleItemScrollOffset)
    }
}
