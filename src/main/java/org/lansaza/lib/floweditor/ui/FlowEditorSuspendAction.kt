package org.lansaza.lib.floweditor.ui

import androidx.compose.material.he_2

/**
 * Moves the sheet depending on whether the state has bottom sheet data.
 */
internal suspend fun FlowEditorSuspendAction(
    state: FlowEditorUiState,
    sheet: he_2,
) {
    // Only hasBottomSheetData picks the branch, so every run drives the sheet to match the current
    // state.
    if (state.hasBottomSheetData) {
        sheet.w()
    } else {
        sheet.r()
    }
}
