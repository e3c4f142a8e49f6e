package org.lansaza.lib.iconpicker.pack.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.DisposableEffectResult
import kotlinx.coroutines.runBlocking

// Stores the scroll position synchronously when the effect leaves the composition
internal class LazyListEffectHandle(
    private val viewModel: IconPackPickerViewModel,
    private val listState: LazyListState
) : DisposableEffectResult {
    override fun dispose() {
        // dispose cannot suspend, so runBlocking holds the calling thread until setGridSize
        // returns.
        runBlocking {
            LazyListScrollLambda(viewModel, listState).invoke()
        }
    }
}
