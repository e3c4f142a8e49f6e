package org.lansaza.lib.iconpicker.pack.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.DisposableEffectResult
import kotlinx.coroutines.runBlocking

private class ScrollStateDisposable(
    val viewModel: IconPackPickerViewModel,
    val listState: LazyListState
) : DisposableEffectResult {
    // Stores the current scroll position synchronously before the effect is left
    override fun dispose() {
        // dispose() cannot suspend, so runBlocking holds the calling thread until the save
        // returns.
        runBlocking {
            viewModel.saveIconGridSpan(
                listState.firstVisibleItemIndex,
                listState.firstVisibleItemScrollOffset
            )
        }
    }
}
