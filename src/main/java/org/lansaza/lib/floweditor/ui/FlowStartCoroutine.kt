package org.lansaza.lib.floweditor.ui

import androidx.compose.material.he_2
import kotlinx.coroutines.CoroutineScope

/**
 * Calls [he_2.w] while the editor state is playing, [he_2.r] otherwise.
 */
internal suspend fun CoroutineScope.flowStartCoroutine(
    state: EditorState,
    toggleState: he_2
) {
    // Exactly one of the two calls runs, chosen by isPlaying when invoked.
    if (state.isPlaying) {
        toggleState.w()
    } else {
        toggleState.r()
    }
}
