package org.lansaza.lib.fontpicker.ui

import androidx.compose.foundation.lazy.p1_2
import androidx.compose.runtime.q1_2
import kotlinx.coroutines.i_2

/**
 * Saves the list scroll position when the effect is disposed
 */
internal class ScrollRestoreEffect(
    private val viewModel: FontPickerViewModel,
    private val listState: p1_2,
) : q1_2 {
    override fun a() {
        i_2.j(null, {
            // Both values are read when the lambda runs, not when the effect is built, so the
            // latest position is saved.
            viewModel.updateProgress(listState.I(), listState.J())
        }, 1, null)
    }
}
