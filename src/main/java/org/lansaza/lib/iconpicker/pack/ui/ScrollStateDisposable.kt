package org.lansaza.lib.iconpicker.pack.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.DisposableEffectResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private class ScrollStateDisposable(
    val viewModel: IconPackPickerViewModel,
    val listState: LazyListState
) : DisposableEffectResult {
    // Reads the current scroll position before the effect is left and stores it in the background
    override fun dispose() {
        // dispose() cannot suspend, so the position is read here and saved in a separate
        // coroutine without holding the calling thread.
        val index = listState.firstVisibleItemIndex
        val offset = listState.firstVisibleItemScrollOffset
        CoroutineScope(Dispatchers.Default).launch {
            viewModel.saveScrollPosition(
                index,
                offset
            )
        }
    }
}
