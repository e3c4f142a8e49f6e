package org.lansaza.lib.floweditor.ui

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState

/**
 * Moves the sheet depending on whether the state has bottom sheet data.
 */
@OptIn(ExperimentalMaterialApi::class)
internal suspend fun FlowEditorSuspendAction(
    state: FlowEditorUIState,
    sheet: ModalBottomSheetState,
) {
    // Only isBottomSheetVisible picks the branch, so every run drives the sheet to match the
    // current state.
    if (state.isBottomSheetVisible) {
        sheet.show()
    } else {
        sheet.hide()
    }
}
