/*
 * Shows the first pending error of a UiMessageState in the scaffold's snackbar and, once that
 * snackbar closes, hands the error's id to the caller so it can be removed.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource

import resources.R as AppResources

@Composable
fun ErrorSnackBar(uiState: UiMessageState, scaffoldState: ScaffoldState, onErrorDismissed: (Long) -> Unit) {
    if (uiState.errorMessages.isNotEmpty()) {
        val context = LocalContext.current
        // We only display the first Error
        val error = remember(uiState) {
            uiState.errorMessages.get(0)
        }
        val errorMessage = remember(uiState) {
            error.resolveMessage(context)
        }
        val okActionLabel = stringResource(AppResources.string.action_close)
        // Keyed on the error id, so recompositions with the same error don't show it again;
        // showSnackbar suspends until the snackbar is dismissed, and if the effect is cancelled
        // first the callback is skipped.
        LaunchedEffect(error.id, scaffoldState) {
            scaffoldState.snackbarHostState.showSnackbar(
                message = errorMessage,
                actionLabel = okActionLabel.uppercase()
            )
            onErrorDismissed(error.id)
        }
    }
}
