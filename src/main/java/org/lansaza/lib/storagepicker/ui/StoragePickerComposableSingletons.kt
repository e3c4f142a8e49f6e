/*
 * Holds composable lambdas as properties of a single object, each passing straight to a private
 * composable that draws one part of the storage picker. Two supply button labels, for picking a
 * folder or putting it off. The other three draw the scaffold or the folder dialog from fixed
 * state, with event handlers that do nothing. Because the lambdas are vals on an object, each is
 * created once and every caller shares that same instance.
 */
package org.lansaza.lib.storagepicker.ui

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import org.lansaza.lib.theme.AppTheme
import resources.R

internal object StoragePickerComposableSingletons {
    /**
     * The RowScope receiver lets this lambda be passed where a Button expects its row content.
     */
    val pickFolderButtonContent: @Composable RowScope.() -> Unit = {
        composePickFolderButton()
    }

    val maybeLaterButtonContent: @Composable RowScope.() -> Unit = {
        composeMaybeLaterButton()
    }

    val falseBoxContent: @Composable () -> Unit = {
        composeFalseBox()
    }

    val trueBoxContent: @Composable () -> Unit = {
        composeTrueBox()
    }

    val fileUriBoxContent: @Composable () -> Unit = {
        composeFileUriBox()
    }

    @Composable
    private fun composeTrueBox() {
        // Built from the fixed state StoragePickerUiState(true, .3f), and the empty handler drops
        // every UI event the scaffold raises.
        StoragePickerScaffold(
            uiState = StoragePickerUiState(true, .3f),
            uiEventHandler = { }
        )
    }

    @Composable
    private fun composeFileUriBox() {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colors.background)
                .padding(20.dp),
            contentAlignment = Alignment.Center
        ) {
            // A fixed sample file URI; nothing here reads or opens it.
            val uri = Uri.parse("file:///foo")
            StoragePickerUIDialog(folderUri = uri, uiEventHandler = { })
        }
    }

    @Composable
    private fun composeFalseBox() {
        // Only the first argument is given, so the state's remaining values come from its
        // constructor.
        StoragePickerScaffold(
            uiState = StoragePickerUiState(false),
            uiEventHandler = { }
        )
    }

    @Composable
    private fun RowScope.composeMaybeLaterButton() {
        Text(
            text = stringResource(R.string.action_maybe_later),
            style = AppTheme.typography.button
        )
    }

    @Composable
    private fun RowScope.composePickFolderButton() {
        // The 32.dp horizontal padding widens this label past the maybe-later label, which has no
        // padding.
        Text(
            text = stringResource(R.string.action_pick_folder),
            modifier = Modifier.padding(horizontal = 32.dp),
            style = AppTheme.typography.button
        )
    }
}
