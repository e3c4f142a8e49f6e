/*
 * Wraps collapsing a Material bottom sheet in a suspend call that a coroutine can run.
 */
package org.lansaza.lib.iconpicker.pack.ui

import androidx.compose.material.BottomSheetState
import androidx.compose.material.ExperimentalMaterialApi

@OptIn(ExperimentalMaterialApi::class)
internal class SheetCollapseLambda(private val sheetState: BottomSheetState) {
    suspend operator fun invoke() {
        // Suspends the caller while the sheet animates to its collapsed state.
        sheetState.collapse()
    }
}
