/*
 * Suspending block that shows the given modal bottom sheet when invoked, ignoring its scope
 * argument; the opt-in covers the experimental Material API.
 */
package org.lansaza.lib.iconpicker.pack.ui

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope

private class ShowSheetLambda(val sheetState: ModalBottomSheetState) : suspend (CoroutineScope) -> Unit {

    @OptIn(ExperimentalMaterialApi::class)
    override suspend fun invoke(scope: CoroutineScope) {
        sheetState.show()
    }
}
