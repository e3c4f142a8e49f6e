/*
 * Draws the screen that lets a user inspect a preset file and import it, built with Jetpack
 * Compose. PresetImportUI collects the view model's uiState and passes it to
 * PresetImportUIScaffold, which picks a body from the status: the loading screen while the status
 * is Idle or while a Ready status still lacks its info or thumbnail, and the main screen once both
 * are present. Every user action goes back up as an ImportState event through a single onEvent
 * callback. The close button sends ImportIdle, the import button sends OnImportPressed, and a
 * Failed status sends OnImportFailed. PresetImportUI turns each of these into a back navigation,
 * an import call or a posted failure result, while the previews feed in fixed states and ignore
 * events.
 */
package org.lansaza.lib.loader.presetimport.ui

import android.net.Uri

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarHost
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize

import kotlin.math.min

import org.lansaza.api.preset.PresetInfo
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.extensions.fileBaseName
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.KustomTheme
import org.lansaza.lib.theme.dpToPx
import org.lansaza.lib.theme.painter.checkerPattern
import org.lansaza.lib.theme.widgets.CheckerPatternBox
import org.lansaza.lib.theme.widgets.HeaderBox
import org.lansaza.lib.theme.widgets.AppButton
import org.lansaza.lib.theme.widgets.AppIconButton
import org.lansaza.lib.theme.widgets.activeButtonColors

import resources.R

/**
 * Shows a complete Ready preset: a fixed 250 dp thumbnail band on top, then a scrolling info
 * column, then an import button at the bottom of the remaining height. The import button is the
 * only element that raises an event, and it carries the uri, file name and variant this screen was
 * given.
 */
@Composable
fun PresetImportUIMainScreen(
    modifier: Modifier = Modifier,
    uri: Uri,
    fileName: String,
    presetVariant: PresetVariant,
    presetInfo: PresetInfo,
    thumbnail: Painter,
    onEvent: (ImportState) -> Unit,
) {
    Column(
        modifier = modifier
            .fillMaxSize(),
    ) {
        // Holds the measured pixel size of the thumbnail box. It starts at Size.Zero, so the scale
        // below only reflects the real box after onGloballyPositioned writes the measured size and
        // triggers a recomposition.
        var thumbnailContainerSize by remember { mutableStateOf(Size.Zero) }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(250.dp)
                .onGloballyPositioned { coordinates -> thumbnailContainerSize = coordinates.size.toSize() },
            contentAlignment = Alignment.Center,
        ) {
            // Scale the thumbnail to fit the measured box, keeping a margin on every side
            val padding = dpToPx(32.dp) * 2
            // Computes a fit-inside scale by taking the smaller of the width and height ratios.
            // For example, with 64 px of total padding, a 400x250 px box and a 200x200 thumbnail,
            // the x ratio is (400-64)/200 = 1.68 and the y ratio is (250-64)/200 = 0.93. min picks
            // 0.93, so the image is limited by the box height.
            val yScale = (thumbnailContainerSize.height - padding) / thumbnail.intrinsicSize.height
            // ContentScale.None draws the painter at its intrinsic size, so the displayed size is
            // controlled only by the scale modifier.
            Image(
                painter = thumbnail,
                contentDescription = "Preset Thumbnail",
                modifier = Modifier
                    .scale(min((thumbnailContainerSize.width - padding) / thumbnail.intrinsicSize.width, yScale)),
                alignment = Alignment.Center,
                contentScale = ContentScale.None,
            )
        }
        // weight(1f) makes this column take all the height left under the thumbnail band. The
        // surface background and padding frame both the scroll area and the button.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .weight(1f)
                .background(KustomTheme.colors.surface)
                .padding(
                    horizontal = KustomTheme.dims.activityHorizontalPadding,
                    vertical = KustomTheme.dims.contentPadding,
                ),
        ) {
            // Only the info section scrolls. The spacer and button sit outside it, so the button
            // stays on screen even when the text is long.
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState()),
            ) {
                Text(
                    text = fileName,
                    color = KustomTheme.colors.onSurface,
                    style = KustomTheme.typography.title,
                )
                Divider(modifier = Modifier.padding(vertical = 8.dp))
                // The title always appears. The description and author appear only when they are
                // non-null, and the author also gets its own divider above it.
                PresetImportUIInfoEntry(label = stringResource(R.string.export_edit_title), value = presetInfo.title)
                presetInfo.description?.let {
                    PresetImportUIInfoEntry(label = stringResource(R.string.export_edit_description), value = it)
                }
                presetInfo.author?.let {
                    Divider(modifier = Modifier.padding(vertical = 8.dp))
                    PresetImportUIInfoEntry(label = stringResource(R.string.export_edit_author_section), value = it)
                }
                Divider(modifier = Modifier.padding(vertical = 8.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Bottom,
                ) {
                    // Turns the variant label into sentence case by lowercasing it and uppercasing
                    // only the first character, so a label "WALLPAPER" becomes "Wallpaper".
                    Text(
                        text = stringResource(presetVariant.labelRes).lowercase().replaceFirstChar { it.uppercase() },
                        style = KustomTheme.typography.title,
                    )
                    // The lock icon appears only for locked presets, with an 8 dp spacer
                    // separating it from the variant label.
                    if (presetInfo.isLocked) {
                        Row(
                            modifier = Modifier.weight(0.5f),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Spacer(modifier = Modifier.size(8.dp))
                            Icon(
                                painter = painterResource(R.drawable.ic_lock),
                                contentDescription = null,
                                modifier = Modifier.size(22.dp).padding(1.dp),
                                tint = KustomTheme.colors.onSurface,
                            )
                        }
                    }
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    // Shows the size as width x height, for example "1080x1920".
                    PresetImportUIInfoEntry(
                        modifier = Modifier.weight(0.5f),
                        label = stringResource(R.string.editor_settings_size),
                        value = "${presetInfo.width}x${presetInfo.height}",
                    )
                    // The screen count appears only when the preset spans more than one screen on
                    // either axis, for example "3x2". Its label text is set only for the wallpaper
                    // variant and is an empty string for every other variant.
                    if (presetInfo.xScreens > 1 || presetInfo.yScreens > 1) {
                        PresetImportUIInfoEntry(
                            modifier = Modifier.weight(0.5f),
                            label = if (presetVariant == PresetVariant.getWallpapers()) stringResource(R.string.dialog_screeen_count) else "",
                            value = "${presetInfo.xScreens}x${presetInfo.yScreens}",
                        )
                    }
                }
            }
            // This flexible spacer takes the leftover height, which pushes the import button to
            // the bottom when the info section is short.
            Spacer(modifier = Modifier.fillMaxSize().weight(1f))
            Box(modifier = Modifier.fillMaxWidth()) {
                // Sends the import request upward with the base file name. PresetImportUI appends
                // the variant's extension before it starts the import.
                AppButton(
                    onClick = {
                        onEvent(ImportState.OnImportPressed(uri, fileName, presetVariant))
                    },
                    modifier = Modifier.fillMaxWidth(),
                    colors = activeButtonColors(),
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_android),
                        contentDescription = null,
                    )
                    Text(stringResource(R.string.loader_import))
                }
            }
        }
    }
}

/**
 * Shows a centred loading label above an accent-coloured spinner. It is used for the Idle status
 * and for a Ready status that is not yet complete.
 */
@Composable
fun PresetImportUILoadingScreen() {
    Box(
        modifier = Modifier.fillMaxSize(),
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                stringResource(R.string.action_loading),
                color = KustomTheme.colors.onSurface,
                style = KustomTheme.typography.subtitle,
            )
            Spacer(modifier = Modifier.size(8.dp))
            CircularProgressIndicator(
                modifier = Modifier,
                color = KustomTheme.colors.accent,
            )
        }
    }
}

/**
 * Shows a label and value inside a non-expandable HeaderBox. The modifier parameter lets callers
 * apply row weights.
 */
@Composable
private fun PresetImportUIInfoEntry(
    modifier: Modifier = Modifier,
    label: String,
    value: String,
) {
    HeaderBox(
        header = label,
        modifier = modifier,
        expandable = false,
    ) {
        Text(
            text = value,
            color = KustomTheme.colors.onSurface,
            style = KustomTheme.typography.body,
        )
    }
}

/**
 * Draws a transparent scaffold over a checker pattern, so the pattern shows behind both the top
 * bar and the content. The status decides the body: Idle and an incomplete Ready show the loading
 * screen, a complete Ready shows the main screen, and Failed draws no body. For Failed, the
 * scaffold reports the error through a LaunchedEffect keyed on the status, so OnImportFailed fires
 * once for each distinct Failed status instead of on every recomposition.
 */
@Composable
fun PresetImportUIScaffold(
    uiState: PresetImportUIState,
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    onEvent: (ImportState) -> Unit,
) {
    CheckerPatternBox(modifier = Modifier.fillMaxSize()) {
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            scaffoldState = scaffoldState,
            topBar = {
                PresetImportUITopBar(
                    modifier = Modifier.windowInsetsPadding(WindowInsets.statusBars),
                    onEvent = onEvent,
                )
            },
            snackbarHost = { SnackbarHost(it) },
            backgroundColor = Color.Transparent,
        ) { padding ->
            when (val status = uiState.status) {
                is PresetImportStatus.Idle -> PresetImportUILoadingScreen()
                is PresetImportStatus.Ready -> {
                    // The main screen needs both the info and the thumbnail. Until both arrive the
                    // loading screen stays up, and this null check is what makes the later !!
                    // assertions hold.
                    if (status.presetInfo == null || status.thumbnail == null) {
                        PresetImportUILoadingScreen()
                    } else {
                        // Applies the navigation-bar insets and the scaffold's inner padding,
                        // which keep the content clear of the system bar and the top bar. If the
                        // uri has no path, the file name falls back to "Unknown".
                        PresetImportUIMainScreen(
                            modifier = Modifier
                                .windowInsetsPadding(WindowInsets.navigationBars)
                                .padding(padding),
                            uri = status.uri,
                            fileName = status.uri.path?.fileBaseName() ?: "Unknown",
                            presetVariant = status.variant,
                            presetInfo = status.presetInfo!!,
                            thumbnail = status.thumbnail!!,
                            onEvent = onEvent,
                        )
                    }
                }
                is PresetImportStatus.Failed -> LaunchedEffect(status) { onEvent(ImportState.OnImportFailed(status.throwable)) }
            }
        }
    }
}

/**
 * Shows a transparent, flat top bar so the checker background shows through. It holds only a close
 * button, which sends ImportIdle; PresetImportUI maps that event to a back navigation.
 */
@Composable
private fun PresetImportUITopBar(
    modifier: Modifier = Modifier,
    onEvent: (ImportState) -> Unit,
) {
    TopAppBar(
        title = {},
        modifier = modifier.padding(start = 4.dp, top = 0.dp, end = 20.dp, bottom = 4.dp),
        navigationIcon = {
            AppIconButton(
                painter = painterResource(R.drawable.ic_close),
                contentDescription = stringResource(android.R.string.cancel),
                onClick = {
                    onEvent(ImportState.ImportIdle)
                },
            )
        },
        actions = {},
        backgroundColor = Color.Transparent,
        elevation = 0.dp,
    )
}

/**
 * Previews a Ready status with sample info and a 200x200 checker-pattern thumbnail. uiMode 32
 * matches Configuration.UI_MODE_NIGHT_YES, so it renders in night mode. Events go through reduce,
 * which returns the same state, so clicks change nothing.
 */
@ExperimentalMaterialApi
@Preview(
    name = "Main UI Preset Import Read",
    uiMode = 32,
)
@Composable
fun PreviewHomeScreen() {
    var uiState by remember { mutableStateOf(PresetImportUIState()) }
    AppTheme {
        PresetImportUIScaffold(
            uiState = uiState.copy(
                status = PresetImportStatus.Ready(
                    uri = Uri.parse("content://org.lansaza.provider/preset/123.komp"),
                    presetInfo = PresetInfo(
                        title = "Preview",
                        description = "A long description for this very nice test",
                        author = "Sample Author",
                        xScreens = 3,
                        yScreens = 2,
                        isLocked = true,
                    ),
                    thumbnail = checkerPattern(Size(200f, 200f)),
                ),
            ),
            onEvent = { uiState = uiState.reduce(it) },
        )
    }
}

/**
 * Previews the Idle status, which the scaffold renders as the loading screen.
 */
@ExperimentalMaterialApi
@Preview(
    name = "Main UI Preset Import Loading",
    uiMode = 32,
)
@Composable
fun PreviewLoadingScreen() {
    var uiState by remember { mutableStateOf(PresetImportUIState()) }
    AppTheme {
        PresetImportUIScaffold(
            uiState = uiState.copy(status = PresetImportStatus.Idle),
            onEvent = { uiState = uiState.reduce(it) },
        )
    }
}

// Previews keep their state unchanged whatever the event
private fun PresetImportUIState.reduce(event: ImportState): PresetImportUIState = this

/**
 * Connects the view model to the UI. collectAsState turns the uiState flow into Compose state, so
 * each new state recomposes the scaffold.
 */
@Composable
fun PresetImportUI(
    viewModel: PresetImportViewModel,
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    onBackPressed: () -> Unit,
) {
    val uiState by viewModel.uiState.collectAsState()
    // Maps each event to an action. ImportIdle leaves the screen. OnImportPressed imports under
    // the base name plus "." plus the variant key, so "123" becomes "123.komp" when key() returns
    // "komp". OnImportFailed posts a Failed result carrying the throwable to importResult, where
    // anything observing it can react.
    val onUiEvent: (ImportState) -> Unit = {
        when (val uiEvent = it) {
            is ImportState.ImportIdle -> onBackPressed()
            is ImportState.OnImportPressed -> viewModel.importPreset(
                uiEvent.uri,
                uiEvent.fileName + "." + uiEvent.presetVariant.key(),
                uiEvent.presetVariant,
            )

            is ImportState.OnImportFailed -> {
                viewModel.importResult.postValue(PresetImportResult.Failed(uiEvent.throwable))
            }
        }
    }
    PresetImportUIScaffold(
        uiState = uiState,
        scaffoldState = scaffoldState,
        onEvent = onUiEvent,
    )
}
