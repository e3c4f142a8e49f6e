package org.lansaza.lib.storagepicker.ui

import resources.R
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.Icon
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Snackbar
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.net.toUri
import indicators.drawDot
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.KustomTheme
import org.lansaza.lib.theme.widgets.AppButton
import org.lansaza.lib.theme.widgets.MicroToolbar
import org.lansaza.lib.theme.widgets.activeButtonColors
import org.lansaza.lib.theme.widgets.appAlertDialog

/**
 * Collects the view model state and turns each UI event into the matching caller callback.
 */
@Composable
public fun StoragePickerUI(
    viewModel: StoragePickerViewModel,
    onSelectFolder: () -> Unit,
    onConfirmFolder: (Uri?, Boolean) -> Unit,
    onSkip: () -> Unit,
) {
    val uiState by viewModel.state.collectAsState()
    // Keyed on the three callbacks, so the handler keeps the same identity across recompositions
    // and is rebuilt only when a caller passes new callbacks.
    val uiEventHandler = remember(onSkip, onSelectFolder, onConfirmFolder) {
        { event: StoragePickerEvent ->
            when (event) {
                is StoragePickerEvent.OnSkip -> {
                    onSkip()
                }

                is StoragePickerEvent.OnSelectFolder -> {
                    onSelectFolder()
                }

                is StoragePickerEvent.OnConfirmFolder -> {
                    onConfirmFolder(event.uri, event.appendFolderSuffix)
                }
            }
            // Forces the lambda to return Unit so it fits the (StoragePickerEvent) -> Unit
            // parameter whatever the when branches yield.
            Unit
        }
    }

    StoragePickerScaffold(
        uiState = uiState,
        uiEventHandler = uiEventHandler,
    )
}

/**
 * Stateless counterpart of StoragePickerUI. It takes the state and an event sink directly, which
 * lets the previews render it without a view model.
 */
@Composable
public fun StoragePickerScaffold(
    uiState: StoragePickerUiState,
    uiEventHandler: (StoragePickerEvent) -> Unit,
) {
    Column {
        MicroToolbar()

        // weight(1f) gives this box the height left below the toolbar. The system bar insets keep
        // the centred content clear of the status and navigation bars.
        Box(
            modifier = Modifier
                .windowInsetsPadding(WindowInsets.systemBars)
                .fillMaxWidth()
                .fillMaxHeight()
                .padding(horizontal = AppTheme.dims.contentPadding)
                .weight(1f),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The confirm dialog appears only while a folder is pending and no move is
                // running, so it is hidden once a move starts even if pendingUri stays set.
                if (uiState.pendingUri != null && !uiState.isMoving) {
                    StoragePickerUIDialog(
                        uri = uiState.pendingUri,
                        uiEventHandler = uiEventHandler,
                    )
                }

                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Dots flank the icon on both sides, and only during a move.
                    if (uiState.isMoving) {
                        BallPulseSyncIndicator(
                            modifier = Modifier
                                .padding(horizontal = AppTheme.dims.none)
                        )
                    }
                    Icon(
                        painter = painterResource(R.drawable.ic_folder_outline),
                        contentDescription = null,
                        modifier = Modifier
                            .width(64.dp)
                            .height(64.dp),
                        tint = AppTheme.colors.primary,
                    )
                    if (uiState.isMoving) {
                        BallPulseSyncIndicator(
                            modifier = Modifier
                                .padding(horizontal = AppTheme.dims.none)
                        )
                    }
                }

                Text(
                    modifier = Modifier.padding(
                        top = 12.dp
                    ),
                    text = stringResource(
                        id = when (uiState.isMoving) {
                            true -> R.string.storage_picker_moving
                            false -> R.string.action_pick_folder
                        },
                    ),
                    style = AppTheme.typography.titleMedium,
                )
                Text(
                    modifier = Modifier.padding(
                        top = 12.dp
                    ),
                    text = stringResource(
                        id = when (uiState.isMoving) {
                            true -> R.string.storage_picker_moving_desc
                            false -> R.string.storage_picker_desc
                        },
                    ),
                    color = AppTheme.colors.onSurface,
                    textAlign = TextAlign.Center,
                    style = AppTheme.typography.bodyMedium,
                )

                // While moving, the progress bar replaces both buttons, so the user can neither
                // pick again nor skip until the move ends.
                when (uiState.isMoving) {
                    true -> {
                        // progress is a fraction, 0.0 for empty and 1.0 for full.
                        LinearProgressIndicator(
                            progress = uiState.progress,
                            modifier = Modifier
                                .padding(top = 32.dp),
                            color = AppTheme.colors.primary,
                        )
                    }

                    false -> {
                        AppButton(
                            modifier = Modifier
                                .padding(top = 32.dp)
                                .width(AppTheme.dims.buttonWidth),
                            onClick = {
                                uiEventHandler(
                                    StoragePickerEvent.OnSelectFolder()
                                )
                            },
                            colors = activeButtonColors(),
                        ) {
                            Text(
                                text = stringResource(id = R.string.action_pick_folder),
                            )
                        }

                        AppButton(
                            modifier = Modifier
                                .padding(top = 14.dp)
                                .width(AppTheme.dims.buttonWidth),
                            onClick = {
                                uiEventHandler(
                                    StoragePickerEvent.OnSkip()
                                )
                            },
                        ) {
                            Text(
                                text = stringResource(id = R.string.action_skip),
                            )
                        }
                    }
                }

                // The snackbar is only composed when at least one error exists.
                uiState.errors.takeIf { it.isNotEmpty() }?.let {
                    StoragePickerUIErrors(
                        modifier = Modifier
                            .padding(AppTheme.dims.none),
                        errors = it,
                    )
                }
            }
        }
    }
}

@Composable
public fun StoragePickerUIDialog(
    modifier: Modifier = Modifier,
    uri: Uri,
    uiEventHandler: (StoragePickerEvent) -> Unit,
) {
    // Dismiss requests are ignored, so the dialog stays up until one of its two buttons changes
    // the state.
    appAlertDialog(
        modifier = modifier,
        title = stringResource(id = R.string.storage_picker_create_folder),
        text = stringResource(id = R.string.storage_picker_create_folder_desc),
        onDismissRequest = {},
        positiveButtonText = stringResource(id = R.string.action_create_folder),
        onConfirm = { uiEventHandler(StoragePickerEvent.OnConfirmFolder(uri, true)) },
        confirmButtonText = stringResource(id = R.string.action_use_it),
        onConfirmFolder = { uiEventHandler(StoragePickerEvent.OnConfirmFolder(uri, false)) },
    )
}

@Composable
public fun StoragePickerUIErrors(
    modifier: Modifier = Modifier,
    errors: List<Throwable>,
) {
    Snackbar(
        modifier = modifier,
    ) {
        Column {
            // Errors with neither a localized nor a plain message are dropped. If every error is
            // dropped, the snackbar shows with no text.
            errors
                .mapNotNull { it.localizedMessage ?: it.message }
                .forEach {
                    Text(
                        text = it,
                        color = AppTheme.colors.onError,
                    )
                }
        }
    }
}

@Composable
public fun BallPulseSyncIndicator(
    modifier: Modifier = Modifier,
) {
    // A single transition drives all four dot animations.
    val infiniteTransition = rememberInfiniteTransition()
    // Each dot starts its fade 100 ms after the previous one
    val alphas = (1..4).map {
        // Each dot animates from transparent to opaque over 1000 ms and then starts again. For
        // example, dot 1 waits 100 ms and dot 4 waits 400 ms.
        infiniteTransition.animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(1000, delayMillis = it * 100),
            )
        )
    }

    Row(
        modifier = modifier,
    ) {
        alphas.forEach { alpha ->
            drawDot(
                modifier = Modifier
                    .padding(horizontal = 4.dp)
                    .alpha(alpha.value),
                size = 6.dp,
                color = AppTheme.colors.primary,
            )
        }
    }
}

@Preview(
    name = "Storage Picker",
    uiMode = Configuration.UI_MODE_NIGHT_YES,
)
@Preview(
    name = "Storage Picker L",
    uiMode = Configuration.UI_MODE_NIGHT_NO,
    showBackground = true,
)
@Composable
public fun PreviewStoragePickerUI() {
    KustomTheme {
        // Renders the default state, with buttons and no dialog.
        StoragePickerScaffold(
            uiState = StoragePickerUiState(),
            uiEventHandler = {},
        )
    }
}

@Preview(
    name = "Storage Dialog",
    uiMode = Configuration.UI_MODE_NIGHT_YES,
)
@Preview(
    name = "Storage Dialog L",
    uiMode = Configuration.UI_MODE_NIGHT_NO,
    showBackground = true,
)
@Composable
public fun PreviewStoragePickerUIDialog() {
    KustomTheme {
        // Renders the dialog alone, outside the scaffold.
        StoragePickerUIDialog(
            uri = "".toUri(),
            uiEventHandler = {},
        )
    }
}

@Preview(
    name = "Storage Migration",
    uiMode = Configuration.UI_MODE_NIGHT_YES,
)
@Preview(
    name = "Storage Migration L",
    uiMode = Configuration.UI_MODE_NIGHT_NO,
    showBackground = true,
)
@Composable
public fun PreviewStoragePickerUIMigration() {
    KustomTheme {
        StoragePickerScaffold(
            uiState = StoragePickerUiState(
                isMoving = true,
            ),
            uiEventHandler = {},
        )
    }
}
