/*
 * Builds a Compose screen for picking a storage folder. Idle, it offers to pick a folder or skip;
 * while data is moving, it shows pulsing dots and a progress bar instead. StoragePickerUI collects
 * the view model's state flow and passes each state to StoragePickerScaffold. The scaffold turns
 * button taps and dialog choices into StoragePickerEvent values, which the entry point maps back
 * to the caller's three callbacks. When the state holds a folder URI and no move is running, a
 * dialog asks whether to add a sub folder, and errors in the state appear in a snackbar below the
 * controls.
 */
package org.lansaza.lib.storagepicker.ui

import android.content.res.Configuration
import android.net.Uri

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.Icon
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Snackbar
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import indicators.Dot

import resources.R

import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.widgets.MicroToolbar
import org.lansaza.lib.theme.widgets.AppButton
import org.lansaza.lib.theme.widgets.appAlertDialog
import org.lansaza.lib.theme.widgets.tintedButtonColors

@Composable
internal fun StoragePickerUI(
    viewModel: StoragePickerViewModel,
    onSelectFolder: () -> Unit,
    onConfirmFolder: (Uri, Boolean) -> Unit,
    onSkip: () -> Unit,
) {
    // collectAsState reads the flow's current value at once and recomposes the scaffold on every
    // later emission for as long as this composable stays in composition.
    val uiState by viewModel.stateFlow.collectAsState()
    // The when covers the three event kinds handled here; OnConfirmFolder passes its uri and
    // appendFolderSuffix flag through unchanged, so the caller alone decides what the flag does.
    StoragePickerScaffold(
        uiState = uiState,
        uiEventHandler = { event ->
            when (event) {
                is StoragePickerEvent.OnSkip -> onSkip()
                is StoragePickerEvent.OnSelectFolder -> onSelectFolder()
                is StoragePickerEvent.OnConfirmFolder -> onConfirmFolder(
                    event.uri,
                    event.appendFolderSuffix
                )
            }
        }
    )
}

@Composable
fun StoragePickerScaffold(
    uiState: StoragePickerUiState,
    uiEventHandler: (StoragePickerEvent) -> Unit
) {
    Column {
        MicroToolbar()
        // weight(1f) is possible because this Box sits in the outer Column, letting it take the
        // height left under the toolbar; the navigation bar insets keep the content clear of the
        // system bar.
        Box(
            modifier = Modifier
                .windowInsetsPadding(WindowInsets.navigationBars)
                .fillMaxWidth()
                .fillMaxHeight()
                .padding(horizontal = AppTheme.dims.activityHorizontalPadding)
                .weight(1f),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Ask whether to create a sub folder once a folder was picked
                if (uiState.showFolderDialog != null && !uiState.movingData) {
                    // The dialog is hidden while movingData is true, even if showFolderDialog
                    // still holds a URI, so a move in progress cannot be answered twice.
                    StoragePickerUIDialog(
                        folderUri = uiState.showFolderDialog,
                        uiEventHandler = uiEventHandler
                    )
                }

                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The dots flank the folder icon on both sides only during a move; idle, the
                    // icon stands alone in the row.
                    if (uiState.movingData) {
                        BallPulseSyncIndicator(Modifier.padding(horizontal = AppTheme.dims.itemPadding))
                    }
                    Icon(
                        painter = painterResource(R.drawable.ic_folder_outline),
                        contentDescription = null,
                        modifier = Modifier.width(64.dp).height(64.dp),
                        tint = AppTheme.colors.success
                    )
                    if (uiState.movingData) {
                        BallPulseSyncIndicator(Modifier.padding(horizontal = AppTheme.dims.itemPadding))
                    }
                }

                // Both the title and the description switch text on movingData, so the same layout
                // serves the idle and moving screens.
                Text(
                    text = stringResource(
                        if (uiState.movingData) R.string.storage_picker_moving
                        else R.string.action_pick_folder
                    ),
                    modifier = Modifier.padding(top = 12.dp),
                    style = AppTheme.typography.title
                )
                Text(
                    text = stringResource(
                        if (uiState.movingData) R.string.storage_picker_moving_desc
                        else R.string.storage_picker_desc
                    ),
                    modifier = Modifier.padding(top = 12.dp),
                    color = AppTheme.colors.textSecondary,
                    textAlign = TextAlign.Center,
                    style = AppTheme.typography.body
                )

                // movingProgress drives a determinate bar, where 0f is empty and 1f is full; the
                // migration preview passes 0.5f for a half-filled bar. This branch replaces the
                // pick and skip buttons, so no new event can be sent while data moves.
                if (uiState.movingData) {
                    LinearProgressIndicator(
                        progress = uiState.movingProgress,
                        modifier = Modifier.padding(top = 32.dp),
                        color = AppTheme.colors.success
                    )
                } else {
                    // A new event object is created on each click and sent straight to the
                    // handler; nothing here tracks whether a pick is already pending.
                    AppButton(
                        onClick = { uiEventHandler(StoragePickerEvent.OnSelectFolder()) },
                        modifier = Modifier
                            .padding(top = 32.dp)
                            .width(AppTheme.dims.buttonLargeWidth),
                        colors = tintedButtonColors(),
                        content = {
                            Text(text = stringResource(R.string.action_pick_folder))
                        }
                    )
                    AppButton(
                        onClick = { uiEventHandler(StoragePickerEvent.OnSkip()) },
                        modifier = Modifier
                            .padding(top = 14.dp)
                            .width(AppTheme.dims.buttonLargeWidth),
                        content = {
                            Text(text = stringResource(R.string.action_skip))
                        }
                    )
                }

                // takeIf turns an empty list into null, so no snackbar is drawn until there is at
                // least one error.
                uiState.errorMessages.takeIf { it.isNotEmpty() }?.let {
                    StoragePickerUIErrors(
                        modifier = Modifier.padding(AppTheme.dims.itemPadding),
                        errors = it
                    )
                }
            }
        }
    }
}

@Composable
fun StoragePickerUIDialog(
    modifier: Modifier = Modifier,
    folderUri: Uri,
    uiEventHandler: (StoragePickerEvent) -> Unit
) {
    // The dismiss request handler does nothing, so only the two buttons produce a choice. Create
    // folder sends the URI with true, and use it sends the same URI with false.
    appAlertDialog(
        onDismissRequest = { },
        modifier = modifier,
        title = stringResource(R.string.storage_picker_create_folder),
        text = stringResource(R.string.storage_picker_create_folder_desc),
        confirmButton = stringResource(R.string.action_create_folder),
        onConfirmButtonClicked = {
            uiEventHandler(StoragePickerEvent.OnConfirmFolder(folderUri, true))
        },
        dismissButton = stringResource(R.string.action_use_it),
        onDismissButtonClicked = {
            uiEventHandler(StoragePickerEvent.OnConfirmFolder(folderUri, false))
        }
    )
}

@Composable
fun StoragePickerUIErrors(
    modifier: Modifier = Modifier,
    errors: List<Throwable>
) {
    Snackbar(
        modifier = modifier,
        content = {
            Column {
                // localizedMessage is preferred over message; mapNotNull drops a throwable that
                // has neither, so it adds no line. If every error is dropped, the snackbar is
                // still drawn, but empty.
                errors.mapNotNull { it.localizedMessage ?: it.message }.forEach { error ->
                    Text(
                        text = error,
                        color = AppTheme.colors.textPrimary
                    )
                }
            }
        }
    )
}

@Composable
fun BallPulseSyncIndicator(
    modifier: Modifier = Modifier
) {
    // One transition drives all four dot animations, so they share a single frame clock.
    val infiniteTransition = rememberInfiniteTransition()
    // Each dot starts its pulse 100ms after the previous one
    val scales = (1..4).map {
        // With it running from 1 to 4, the dots wait 100, 200, 300 and 400 ms, then grow from
        // scale 0 to full size over 1000 ms, and repeat without end.
        infiniteTransition.animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(1000, delayMillis = it * 100),
            )
        )
    }
    Row(
        modifier = modifier
    ) {
        scales.forEach {
            // Reading it.value here recomposes the row on every animation frame; at scale 0 a dot
            // takes its padded space but draws nothing visible.
            Dot(Modifier.padding(horizontal = 4.dp).scale(it.value), 6.dp, AppTheme.colors.success)
        }
    }
}

@Preview(name = "Storage Migration", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Storage Migration L", showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
fun PreviewStoragePickerUIMigration() {
    // Shows the moving state at half progress in dark and light modes; the empty handler ignores
    // all events.
    AppTheme(
        content = {
            StoragePickerScaffold(
                uiState = StoragePickerUiState(movingData = true, movingProgress = 0.5f),
                uiEventHandler = { }
            )
        }
    )
}

@Preview(name = "Storage Picker", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Storage Picker L", showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
fun PreviewStoragePickerUI() {
    // A default StoragePickerUiState gives the idle screen with the pick and skip buttons.
    AppTheme(
        content = {
            StoragePickerScaffold(
                uiState = StoragePickerUiState(),
                uiEventHandler = { }
            )
        }
    )
}

@Preview(name = "Storage Dialog", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Storage Dialog L", showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_NO)
@Composable
fun PreviewStoragePickerUIDialog() {
    // Uri.EMPTY is enough here because the empty handler never uses the URI carried by the confirm
    // events.
    AppTheme(
        content = {
            StoragePickerUIDialog(
                folderUri = Uri.EMPTY,
                uiEventHandler = { }
            )
        }
    )
}
