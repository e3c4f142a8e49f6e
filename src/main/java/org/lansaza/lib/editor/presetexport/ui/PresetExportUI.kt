/*
 * Builds the Compose screen for exporting the current preset as a preset file or as an image,
 * drawn from an immutable PresetExportUiState and a single PresetExportEvent callback.
 * PresetExportUI collects the view model's state and turns each event into a view model call or a
 * navigation callback. PresetExportUIScaffold and its helper composables only read state and emit
 * events. The scaffold shows at most one dialog, chosen from shownDialog, above a scrolling body
 * and a pinned OK bar. The body holds a preview, a mode selector and the fields for the current
 * mode. The previews at the end replay events through a local reducer, so the layout can be tried
 * without a view model.
 */
package org.lansaza.lib.editor.presetexport.ui

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarHost
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import org.lansaza.feature.auth.User
import org.lansaza.lib.editor.preview.widget.PresetPreview
import org.lansaza.lib.extensions.displayName
import org.lansaza.lib.theme.KustomTheme
import org.lansaza.lib.theme.painter.rememberCheckerboardPainter
import org.lansaza.lib.theme.widgets.ErrorSnackBar
import org.lansaza.lib.theme.widgets.HeaderBox
import org.lansaza.lib.theme.widgets.IconSwitch
import org.lansaza.lib.theme.widgets.InputTextField
import org.lansaza.lib.theme.widgets.KAlertDialog
import org.lansaza.lib.theme.widgets.KButton
import org.lansaza.lib.theme.widgets.KDivider
import org.lansaza.lib.theme.widgets.KFilledIconButton
import org.lansaza.lib.theme.widgets.KIconButton
import org.lansaza.lib.theme.widgets.KProgressDialog
import org.lansaza.lib.theme.widgets.KTextButton
import org.lansaza.lib.theme.widgets.NumberOption
import org.lansaza.lib.theme.widgets.SegmentedSelector
import org.lansaza.lib.theme.widgets.TextCheckBox
import org.lansaza.lib.theme.widgets.kustomButtonColors
import org.lansaza.lib.theme.widgets.kustomIconButtonColors

import resources.R

/**
 * Stateful entry point: the rest of the screen never touches the view model, so a new event needs
 * a new branch in the when below. The same scaffoldState goes to both the Scaffold and
 * ErrorSnackBar, so errors appear in that Scaffold's snackbar host.
 */
@Composable
fun PresetExportUI(
    viewModel: PresetExportViewModel,
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    onBackPressed: () -> Unit,
    onLoginPressed: () -> Unit,
    onLogoutPressed: () -> Unit
) {
    // The delegated uiState is read when an event fires, so the mode checked for OnExportPressed
    // is the state's current value, not a copy captured at an earlier composition.
    val uiState by viewModel.uiState.collectAsState()
    // Events are dispatched one at a time as they are emitted; a handler that sends two events, as
    // the logout dialog does, produces two separate dispatches here.
    PresetExportUIScaffold(
        uiState = uiState,
        scaffoldState = scaffoldState,
        onEvent = { uiEvent ->
            when (uiEvent) {
                is PresetExportEvent.OnBackPressed -> onBackPressed()
                is PresetExportEvent.OnPresetInfoChanged -> viewModel.updatePresetInfo(uiEvent.presetInfo)
                is PresetExportEvent.OnReadOnlyChanged -> viewModel.setReadOnly(uiEvent.readOnly)
                is PresetExportEvent.OnLoginPressed -> onLoginPressed()
                is PresetExportEvent.OnLogoutPressed -> onLogoutPressed()
                is PresetExportEvent.OnShowDialog -> viewModel.showDialog(uiEvent.dialog)
                is PresetExportEvent.OnExportModeSelected -> viewModel.setExportMode(uiEvent.mode)
                is PresetExportEvent.OnImageOptionsChanged -> viewModel.updateImageOptions(uiEvent.imageOptions)
                is PresetExportEvent.OnExportPressed -> when (uiState.mode) {
                    // In image mode the overwrite and remember flags carried by the event are
                    // ignored. Only preset exports forward them: pressing Overwrite with the box
                    // ticked calls exportPreset(true, true).
                    ExportMode.IMAGE -> viewModel.exportImage()
                    ExportMode.PRESET -> viewModel.exportPreset(uiEvent.overwrite, uiEvent.rememberDecision)
                }
            }
        }
    )
    // Each dismissed snackbar passes its error id to dismissError.
    ErrorSnackBar(uiState, scaffoldState) { id -> viewModel.dismissError(id) }
}

/**
 * Stateless layout: it renders from uiState alone and reports every user action through onEvent,
 * which is why the previews below can drive it with a plain reducer. New inputs should be wired
 * the same way, as events, rather than keeping their own state.
 */
@Composable
fun PresetExportUIScaffold(
    uiState: PresetExportUiState,
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    onEvent: (PresetExportEvent) -> Unit
) {
    // Checkbox state of the overwrite dialog, sent along with the user's choice
    var rememberDecision by remember { mutableStateOf(false) }
    // At most one dialog is shown; a null shownDialog shows none. Dismissing the progress or
    // overwrite dialog from outside sends OnShowDialog(null) to clear it.
    uiState.shownDialog?.let { dialog ->
        when (dialog) {
            is ExportDialogEffect.Logout -> PresetExportUILogoutDialog(onEvent)
            is ExportDialogEffect.Saving -> KProgressDialog(
                text = stringResource(R.string.action_saving),
                onDismissRequest = { onEvent(PresetExportEvent.OnShowDialog(null)) }
            )
            is ExportDialogEffect.PresetAlreadyExists -> KAlertDialog(
                title = stringResource(R.string.dialog_warning_title),
                dismissText = stringResource(R.string.action_rename),
                confirmText = stringResource(R.string.action_overwrite),
                text = "",
                onDismissRequest = { onEvent(PresetExportEvent.OnShowDialog(null)) },
                content = {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(KustomTheme.dimens.spacingSmall)
                    ) {
                        Text(
                            text = stringResource(R.string.export_dialog_file_exists),
                            color = KustomTheme.colors.textSecondary,
                            style = MaterialTheme.typography.body2
                        )
                        // Ticking the box only updates the local rememberDecision; nothing is sent
                        // until one of the dialog buttons is pressed.
                        TextCheckBox(
                            stringResource(R.string.action_remember_my_decision),
                            rememberDecision,
                            style = MaterialTheme.typography.body2,
                            onCheckedChange = { rememberDecision = it }
                        )
                    }
                },
                onConfirm = { onEvent(PresetExportEvent.OnExportPressed(true, rememberDecision)) },
                onDismiss = { onEvent(PresetExportEvent.OnExportPressed(false, rememberDecision)) }
            )
        }
    }
    // The outer Column holds the scrolling body and a bottom bar. The body takes weight 1, so the
    // OK bar stays pinned beneath it however long the content is.
    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            PresetExportUITopBar(
                modifier = Modifier.windowInsetsPadding(WindowInsets.statusBars),
                onEvent = onEvent
            )
        },
        snackbarHost = { hostState -> SnackbarHost(hostState) }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize()) {
            // Scaffold padding is applied before the scroll modifier, so the top bar's space is
            // kept outside the scrolled region.
            Column(
                modifier = Modifier
                    .padding(padding)
                    .fillMaxSize()
                    .weight(1f)
                    .background(KustomTheme.colors.background)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(KustomTheme.dimens.spacingSmall)
            ) {
                // Starts at 0 by 0. It is replaced once the column is laid out, which triggers a
                // recomposition, so the checkerboard painter then receives the measured size in
                // pixels.
                var previewSize by remember { mutableStateOf(Size(0f, 0f)) }
                // The checkerboard is painted behind the preview and the mode row only, the area
                // whose size is measured above.
                Column(
                    modifier = Modifier
                        .onGloballyPositioned { coordinates ->
                            previewSize = Size(
                                coordinates.size.width.toFloat(),
                                coordinates.size.height.toFloat()
                            )
                        }
                        .paint(rememberCheckerboardPainter(previewSize)),
                    verticalArrangement = Arrangement.spacedBy(KustomTheme.dimens.spacingSmall)
                ) {
                    // The preview is never taller than two-thirds of its width. A previewRatio of
                    // 1.0 becomes 1.5, so a 300 px wide preview is 200 px tall, while 2.0 stays
                    // 2.0 and gives 150 px.
                    val ratio = uiState.previewRatio.coerceAtLeast(1.5f)
                    // When previewState is null nothing is drawn, and the 12 dp padding and the
                    // aspect ratio are not applied either, so this section collapses to the mode
                    // row.
                    PresetExportUIPreview(
                        uiState = uiState,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 12.dp)
                            .aspectRatio(ratio)
                    )
                    Row(
                        modifier = Modifier.padding(horizontal = KustomTheme.dimens.paddingHorizontal),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(R.string.export_dialog_file_type),
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(1f),
                            color = KustomTheme.colors.textSecondary,
                            style = MaterialTheme.typography.subtitle1
                        )
                        // The selected index comes from mode.ordinal, and a tap maps the index
                        // back through ExportMode.entries, so the labels must stay in the enum's
                        // declaration order. Index 0 shows the preset file extension in upper case
                        // and index 1 shows the image label.
                        SegmentedSelector(
                            listOf(
                                uiState.presetEnv.extension.uppercase(),
                                stringResource(R.string.option_backgroundtype_image)
                            ),
                            uiState.mode.ordinal,
                            { index, _ ->
                                onEvent(PresetExportEvent.OnExportModeSelected(ExportMode.entries[index]))
                            },
                            Modifier
                                .width(200.dp)
                                .height(32.dp)
                        )
                    }
                }
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = KustomTheme.dimens.paddingHorizontal),
                    verticalArrangement = Arrangement.spacedBy(KustomTheme.dimens.spacingSmall)
                ) {
                    // The title is shown in both modes; PresetExportUIEditTitle adds the
                    // description field itself only in preset mode.
                    PresetExportUIEditTitle(uiState, onEvent)
                    // Author, protection, output file and the pro warning apply only to preset
                    // files. The warning appears only when productFull is false.
                    if (uiState.mode == ExportMode.PRESET) {
                        KDivider()
                        PresetExportUIEditAuthor(uiState, onEvent)
                        KDivider()
                        PresetExportUIProtectFile(uiState, onEvent)
                        KDivider()
                        PresetExportUIOutputFile(uiState)
                        if (!uiState.productFull) {
                            KDivider()
                            PresetExportUIProWarning()
                        }
                    }
                    if (uiState.mode == ExportMode.IMAGE) {
                        // No extra options are shown for image exports
                    }
                    Spacer(modifier = Modifier.height(KustomTheme.dimens.spacingSmall))
                }
            }
            // Bottom bar outside the scroll area. Its surface colour extends under the navigation
            // bar, while its contents are padded above the bar.
            Box(
                modifier = Modifier
                    .background(KustomTheme.colors.surface)
                    .windowInsetsPadding(WindowInsets.navigationBars)
                    .fillMaxWidth()
            ) {
                Row(
                    modifier = Modifier.padding(
                        horizontal = KustomTheme.dimens.paddingHorizontal,
                        vertical = KustomTheme.dimens.spacingSmall
                    ),
                    horizontalArrangement = Arrangement.spacedBy(KustomTheme.dimens.spacingSmall)
                ) {
                    // OK is disabled while any dialog is open, so a second export cannot start
                    // over a progress or overwrite dialog; it is also disabled whenever
                    // isOkEnabled is false. A press sends the event with its default overwrite and
                    // remember values.
                    KButton(
                        onClick = { onEvent(PresetExportEvent.OnExportPressed()) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(0.5f),
                        enabled = uiState.shownDialog == null && uiState.isOkEnabled,
                        colors = kustomButtonColors()
                    ) {
                        Text(text = stringResource(android.R.string.ok))
                    }
                }
            }
        }
    }
}

/**
 * The title is required: a blank or whitespace-only title shows the validation error under the
 * field. Each edit sends the result of withTitle on the current presetInfo, so the view model
 * always receives a whole PresetInfo rather than a single field.
 */
@Composable
fun PresetExportUIEditTitle(
    uiState: PresetExportUiState,
    onEvent: (PresetExportEvent) -> Unit
) {
    HeaderBox(
        title = stringResource(R.string.export_edit_title),
        collapsible = false
    ) {
        InputTextField(
            uiState.presetInfo.title,
            readOnly = false,
            error = if (uiState.presetInfo.title.isBlank()) {
                stringResource(R.string.export_edit_title_validate_error)
            } else {
                null
            },
            onValueChange = { name ->
                onEvent(PresetExportEvent.OnPresetInfoChanged(uiState.presetInfo.withTitle(name)))
            }
        )
    }
    // A null description is edited as an empty string. Each keystroke goes through
    // withDescription, which decides what an emptied field becomes.
    if (uiState.mode == ExportMode.PRESET) {
        HeaderBox(
            title = stringResource(R.string.export_edit_description),
            collapsible = false
        ) {
            InputTextField(
                uiState.presetInfo.description ?: "",
                readOnly = false,
                onValueChange = { description ->
                    onEvent(PresetExportEvent.OnPresetInfoChanged(uiState.presetInfo.withDescription(description)))
                }
            )
        }
    }
}

/**
 * Shown among the preset options when productFull is false; it only displays a notice and sends no
 * event.
 */
@Composable
fun PresetExportUIProWarning() {
    Row(
        horizontalArrangement = Arrangement.spacedBy(KustomTheme.dimens.spacingSmall),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_alert),
            contentDescription = "",
            tint = KustomTheme.colors.textSecondary
        )
        Text(
            text = stringResource(R.string.dialog_gopro_text_export),
            color = KustomTheme.colors.textSecondary,
            style = KustomTheme.typography.bodySmall
        )
    }
}

/**
 * Author and e-mail follow the title's pattern: null values show as empty text with a placeholder,
 * and each edit sends the whole PresetInfo through withAuthor or withEmail.
 */
@Composable
fun PresetExportUIEditAuthor(
    uiState: PresetExportUiState,
    onEvent: (PresetExportEvent) -> Unit
) {
    HeaderBox(
        title = stringResource(R.string.export_edit_author_name),
        collapsible = false
    ) {
        InputTextField(
            uiState.presetInfo.author ?: "",
            readOnly = false,
            placeholder = "Example Studio",
            onValueChange = { author ->
                onEvent(PresetExportEvent.OnPresetInfoChanged(uiState.presetInfo.withAuthor(author)))
            }
        )
    }
    HeaderBox(
        title = stringResource(R.string.export_edit_author_email),
        collapsible = false
    ) {
        // The field is disabled only when the file is protected and a user is logged in. With no
        // user it stays editable even while protected.
        InputTextField(
            uiState.presetInfo.email ?: "",
            readOnly = false,
            placeholder = "email@foo.bar",
            // A protected preset keeps the e-mail of the logged in account
            enabled = !uiState.readOnly || uiState.loggedInUser == null,
            onValueChange = { email ->
                onEvent(PresetExportEvent.OnPresetInfoChanged(uiState.presetInfo.withEmail(email)))
            }
        )
    }
}

/**
 * With readOnlyAvailable false this emits nothing at all, whatever readOnly holds.
 */
@Composable
fun PresetExportUIProtectFile(
    uiState: PresetExportUiState,
    onEvent: (PresetExportEvent) -> Unit
) {
    if (uiState.readOnlyAvailable) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
            ) {
                Text(
                    text = stringResource(R.string.export_edit_readonly),
                    style = KustomTheme.typography.titleSmall
                )
                Text(
                    text = stringResource(R.string.export_edit_readonly_desc),
                    color = KustomTheme.colors.textSecondary,
                    style = KustomTheme.typography.bodyMedium
                )
            }
            Spacer(modifier = Modifier.width(KustomTheme.dimens.spacingMedium))
            // The switch sends its new checked value unchanged as OnReadOnlyChanged; its icon
            // shows a closed or open lock to match readOnly.
            IconSwitch(
                uiState.readOnly,
                { onEvent(PresetExportEvent.OnReadOnlyChanged(it)) },
                checkedIcon = painterResource(R.drawable.ic_lock),
                uncheckedIcon = painterResource(R.drawable.ic_lock_open)
            )
        }
    }

    // The warning and the account button appear only while protection is on. For example, turning
    // the switch on with no user logged in reveals a login button labelled with the login string.
    if (uiState.readOnlyAvailable && uiState.readOnly) {
        Text(
            text = stringResource(R.string.export_edit_readonly_warning),
            modifier = Modifier.padding(top = KustomTheme.dimens.spacingSmall),
            color = KustomTheme.colors.textSecondary,
            style = KustomTheme.typography.bodySmall
        )
        KTextButton(
            {
                // With no user this asks the host to log in. With a user it does not log out
                // directly: it opens the Logout dialog carrying that user, which must be
                // confirmed.
                if (uiState.loggedInUser == null) {
                    onEvent(PresetExportEvent.OnLoginPressed)
                } else {
                    onEvent(PresetExportEvent.OnShowDialog(ExportDialogEffect.Logout(uiState.loggedInUser)))
                }
            },
            uiState.loggedInUser != null,
            text = uiState.loggedInUser?.name ?: stringResource(R.string.settings_login),
            icon = painterResource(uiState.userIcon)
        )
    }
}

/**
 * Width and height are displayed from imageWidth and imageHeight but written through copies of
 * imageOptions, so the numbers shown are whatever the state derives from those options. The lock
 * button flips lockAspectRatio and swaps its icon; how a locked ratio affects the other dimension
 * is left to whoever handles the event.
 */
@Composable
fun PresetExportUIImageSize(
    uiState: PresetExportUiState,
    onEvent: (PresetExportEvent) -> Unit
) {
    HeaderBox(
        title = stringResource(R.string.editor_settings_size),
        collapsible = false
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(KustomTheme.dimens.spacingSmall),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(KustomTheme.dimens.spacingSmall)
            ) {
                PresetExportUISizeOption(
                    stringResource(R.string.editor_settings_bmp_width),
                    uiState.imageWidth
                ) { width ->
                    onEvent(
                        PresetExportEvent.OnImageOptionsChanged(
                            uiState.imageOptions.copy(width = width)
                        )
                    )
                }
                PresetExportUISizeOption(
                    stringResource(R.string.editor_settings_bmp_height),
                    uiState.imageHeight
                ) { height ->
                    onEvent(
                        PresetExportEvent.OnImageOptionsChanged(
                            uiState.imageOptions.copy(height = height)
                        )
                    )
                }
            }
            KFilledIconButton(
                painterResource(
                    if (uiState.imageOptions.lockAspectRatio) R.drawable.ic_lock else R.drawable.ic_lock_open
                ),
                "ratio",
                {
                    onEvent(
                        PresetExportEvent.OnImageOptionsChanged(
                            uiState.imageOptions.copy(lockAspectRatio = !uiState.imageOptions.lockAspectRatio)
                        )
                    )
                },
                colors = kustomIconButtonColors(),
                buttonSize = 40.dp,
                iconSize = 40.dp
            )
        }
    }
}

/**
 * A label beside a numeric input; each new value from NumberOption is passed straight to
 * onValueChanged.
 */
@Composable
fun PresetExportUISizeOption(
    text: String,
    value: Int,
    onValueChanged: (Int) -> Unit
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = text,
            color = KustomTheme.colors.textSecondary,
            style = KustomTheme.typography.bodySmall
        )
        NumberOption(value, { onValueChanged(it) })
    }
}

/**
 * The header drops a trailing colon from its label, so a label ending in "name:" becomes "name". A
 * file with no display name is shown as untitled, with the full outputPath underneath.
 */
@Composable
fun PresetExportUIOutputFile(uiState: PresetExportUiState) {
    HeaderBox(
        title = stringResource(R.string.export_edit_sd_filename).removeSuffix(":"),
        collapsible = false
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(KustomTheme.dimens.spacingSmall),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_folder),
                contentDescription = "",
                tint = KustomTheme.colors.textSecondary
            )
            Column(
                verticalArrangement = Arrangement.spacedBy(KustomTheme.dimens.spacingSmall)
            ) {
                Text(
                    text = uiState.outputFile.displayName() ?: "untitled",
                    color = KustomTheme.colors.textPrimary,
                    style = KustomTheme.typography.labelLarge
                )
                Text(
                    text = uiState.outputPath,
                    color = KustomTheme.colors.textSecondary,
                    style = KustomTheme.typography.bodySmall
                )
            }
        }
    }
}

@Composable
fun PresetExportUIPreview(
    uiState: PresetExportUiState,
    modifier: Modifier = Modifier
) {
    uiState.previewState?.let {
        PresetPreview(it, modifier)
    }
}

/**
 * A transparent bar with no elevation and an empty title. The close icon sends OnBackPressed,
 * which PresetExportUI maps to leaving the screen. The end and bottom padding is added on top of
 * the status bar inset the caller passes in.
 */
@Composable
private fun PresetExportUITopBar(
    modifier: Modifier = Modifier,
    onEvent: (PresetExportEvent) -> Unit
) {
    TopAppBar(
        title = { },
        modifier = modifier.padding(start = 4.dp, top = 0.dp, end = 20.dp, bottom = 4.dp),
        navigationIcon = {
            KIconButton(
                painterResource(R.drawable.ic_close),
                stringResource(android.R.string.cancel),
                { onEvent(PresetExportEvent.OnBackPressed) }
            )
        },
        actions = { },
        backgroundColor = Color.Transparent,
        elevation = 0.dp
    )
}

/**
 * Every way out of this dialog sends OnBackPressed, which PresetExportUI maps to its onBackPressed
 * callback rather than to OnShowDialog(null). Confirming sends OnBackPressed first and then
 * OnLogoutPressed, so the logout callback runs after the back callback.
 */
@Composable
fun PresetExportUILogoutDialog(onEvent: (PresetExportEvent) -> Unit) {
    KAlertDialog(
        title = stringResource(R.string.dialog_warning_title),
        text = stringResource(R.string.settings_logout),
        confirmText = stringResource(android.R.string.ok),
        dismissText = stringResource(android.R.string.cancel),
        onDismissRequest = { onEvent(PresetExportEvent.OnBackPressed) },
        onConfirm = {
            onEvent(PresetExportEvent.OnBackPressed)
            onEvent(PresetExportEvent.OnLogoutPressed)
        },
        onDismiss = { onEvent(PresetExportEvent.OnBackPressed) }
    )
}

/**
 * Preset mode, with the state's first constructor argument false. Events go through
 * reducePreviewState, so typing, switching mode and toggling protection update the preview
 * interactively.
 */
@ExperimentalMaterialApi
@Preview(name = "Main UI Preset Export", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun PreviewHomeScreen() {
    var uiState by remember { mutableStateOf(PresetExportUiState(false)) }
    KustomTheme {
        PresetExportUIScaffold(
            uiState = uiState,
            onEvent = { event -> uiState = reducePreviewState(uiState, event) }
        )
    }
}

@ExperimentalMaterialApi
@Preview(name = "Main UI Image Export", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun PreviewHomeScreenImage() {
    // Same as the preset preview, but starting in image mode with the first constructor argument
    // true.
    var uiState by remember { mutableStateOf(PresetExportUiState(true, mode = ExportMode.IMAGE)) }
    KustomTheme {
        PresetExportUIScaffold(
            uiState = uiState,
            onEvent = { event -> uiState = reducePreviewState(uiState, event) }
        )
    }
}

@ExperimentalMaterialApi
@Preview(name = "Logout Dialog", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun PreviewLogoutDialog() {
    // The state is fixed and every event is ignored, so the dialog stays open and its buttons do
    // nothing in this preview.
    val uiState by remember {
        mutableStateOf(
            PresetExportUiState(
                false,
                shownDialog = ExportDialogEffect.Logout(User("foo", "bar", "asd@asd.com"))
            )
        )
    }
    KustomTheme {
        PresetExportUIScaffold(
            uiState = uiState,
            onEvent = { }
        )
    }
}

@ExperimentalMaterialApi
@Preview(name = "Overwrite Dialog", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun PreviewOverwriteDialog() {
    // Fixed state with the overwrite dialog open. Ticking the checkbox still works because
    // rememberDecision lives inside the scaffold, but both buttons send their events to a no-op.
    val uiState by remember {
        mutableStateOf(
            PresetExportUiState(
                false,
                shownDialog = ExportDialogEffect.PresetAlreadyExists("foo", ExportMode.PRESET)
            )
        )
    }
    KustomTheme {
        PresetExportUIScaffold(
            uiState = uiState,
            onEvent = { }
        )
    }
}

// Applies events to the preview state without a view model
private fun reducePreviewState(
    uiState: PresetExportUiState,
    event: PresetExportEvent
): PresetExportUiState {
    // Each handled branch returns a copy with one field replaced, so the earlier state object is
    // left as it was and the remembered state simply swaps to the new one.
    if (event is PresetExportEvent.OnReadOnlyChanged) {
        return uiState.copy(readOnly = event.readOnly)
    }
    if (event is PresetExportEvent.OnPresetInfoChanged) {
        return uiState.copy(presetInfo = event.presetInfo)
    }
    if (event is PresetExportEvent.OnLoginPressed) {
        return uiState.copy(loggedInUser = User("foo", "bar", "test@foo.com"))
    }
    if (event is PresetExportEvent.OnLogoutPressed) {
        return uiState.copy(loggedInUser = null)
    }
    if (event is PresetExportEvent.OnShowDialog) {
        // OnShowDialog(null) closes any dialog. A Logout request clears the user at once instead
        // of opening the dialog, so the preview logs out in one tap; any other dialog request
        // leaves the state unchanged.
        val dialog = event.dialog
        if (dialog == null) {
            return uiState.copy(shownDialog = null)
        }
        if (dialog is ExportDialogEffect.Logout) {
            return uiState.copy(loggedInUser = null)
        }
    } else {
        if (event is PresetExportEvent.OnExportModeSelected) {
            // Switching mode here also changes which field groups the scaffold shows: IMAGE hides
            // author, protection, output file and the description field.
            return uiState.copy(mode = event.mode)
        }
        if (event is PresetExportEvent.OnImageOptionsChanged) {
            return uiState.copy(imageOptions = event.imageOptions)
        }
    }
    // Events with no branch above, such as OnBackPressed, OnExportPressed or a non-Logout dialog
    // request, leave the preview state as it was.
    return uiState
}
