package org.lansaza.lib.floweditor.ui

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope

/**
 * Calls [ModalBottomSheetState.show] while the editor state shows a test run, [ModalBottomSheetState.hide] otherwise.
 */
@OptIn(ExperimentalMaterialApi::class)
internal suspend fun CoroutineScope.flowStartCoroutine(
    state: FlowEditorUIState,
    toggleState: ModalBottomSheetState
) {
    // Exactly one of the two calls runs, chosen by the play state when invoked.
    if (state.bottomSheetData?.playState != null) {
        toggleState.show()
    } else {
        toggleState.hide()
    }
}
