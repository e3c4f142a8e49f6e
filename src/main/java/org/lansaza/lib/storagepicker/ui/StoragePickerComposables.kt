/*
 * Holds prebuilt composable lambdas that render the storage picker scaffold and dialog with fixed
 * sample state, plus the label content for its two buttons. Each lambda is created once as a field
 * of a single object, so every caller shares the same instance. The scaffold and dialog lambdas
 * send their events to private handlers with empty bodies, so interacting with these renderings
 * changes nothing.
 */
package org.lansaza.lib.storagepicker.ui

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.lansaza.lib.R
import org.lansaza.lib.theme.KustomTheme

internal object StoragePickerComposables {

    /**
     * Renders the scaffold with no data move in progress.
     */
    val collapsedLambda = composableLambdaInstance(-1349506378, false, @Composable {
        StoragePickerScaffold(uiState = StoragePickerUiState(movingData = false)) { event ->
            ignoreCollapsedEvent(event)
        }
    })


    /**
     * Renders the scaffold while data is moving, with the progress value fixed at 0.3.
     */
    val dimmedLambda = composableLambdaInstance(1690354452, false, @Composable {
        StoragePickerScaffold(
            uiState = StoragePickerUiState(
                movingData = true,
                movingProgress = 0.3f
            )
        ) { event ->
            ignoreDimmedEvent(event)
        }
    })

    /**
     * Has an empty body, so events from the dialog in previewLambda have no effect.
     */
    private fun ignorePreviewEvent(event: StoragePickerEvent) {
    }

    val previewLambda =
        composableLambdaInstance(319728670, false, @Composable {
            // A full-width box, padded by 20 dp on the theme background colour, that centres the
            // dialog inside it.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colors.background)
                    .padding(20.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Receives a fixed file URI, so the dialog renders without picking a real folder.
                StoragePickerUIDialog(
                    uri = Uri.parse("file:///foo")
                ) { event ->
                    ignorePreviewEvent(event)
                }
            }
        })


    private fun ignoreCollapsedEvent(event: StoragePickerEvent) {
    }

    private fun ignoreDimmedEvent(event: StoragePickerEvent) {
    }

    /**
     * Takes a RowScope so it can fill a row-scoped button content slot, and draws only the label
     * in the theme's button style.
     */
    val maybeLaterButtonLambda =
        composableLambdaInstance(-1488661479, false, @Composable { scope: RowScope ->
            with(scope) {
                Text(
                    text = stringResource(R.string.action_maybe_later),
                    style = KustomTheme.typography.button
                )
            }
        })

    /**
     * Matches the maybe-later label, but adds 32 dp of horizontal padding around the text, which
     * widens the button content.
     */
    val pickFolderButtonLambda =
        composableLambdaInstance(-1636922078, false, @Composable { scope: RowScope ->
            with(scope) {
                Text(
                    text = stringResource(R.string.action_pick_folder),
                    modifier = Modifier
                        .padding(horizontal = 32.dp),
                    style = KustomTheme.typography.button
                )
            }
        })
}
