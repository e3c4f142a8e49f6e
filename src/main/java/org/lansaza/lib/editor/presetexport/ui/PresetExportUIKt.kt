/*
 * Renders the preset export screen, where the user picks whether to export the preset file or an
 * image, edits title, description, author and email, can turn on read-only protection and then
 * starts the export. PresetExportUI collects the view model's state and hands it to
 * PresetExportUIScaffold, turning each PresetExportEvent into either a view-model call or one of
 * the caller's navigation callbacks. The scaffold and its child composables only read
 * PresetExportUiState and emit events; they hold no state of their own beyond a few remembered
 * values such as the overwrite checkbox, the measured preview size and the scroll position. The
 * single exportAction value in the state decides which modal, if any, is drawn over the screen.
 * The previews reuse the same scaffold but feed events to a local reducer in place of the view
 * model.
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
import androidx.compose.material.AlertDialog
import androidx.compose.material.CircularProgressIndicator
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
import androidx.compose.ui.window.Dialog
import org.lansaza.feature.auth.AccountInfo
import org.lansaza.lib.editor.preview.widget.PresetPreview
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.KustomTheme
import org.lansaza.lib.theme.painter.checkerPattern
import org.lansaza.lib.theme.widgets.AppButton
import org.lansaza.lib.theme.widgets.AppIconButton
import org.lansaza.lib.theme.widgets.AppToolbarButton
import org.lansaza.lib.theme.widgets.ErrorSnackBar
import org.lansaza.lib.theme.widgets.HeaderBox
import org.lansaza.lib.theme.widgets.IconSwitch
import org.lansaza.lib.theme.widgets.InputTextField
import org.lansaza.lib.theme.widgets.ListDivider
import org.lansaza.lib.theme.widgets.LoginButton
import org.lansaza.lib.theme.widgets.MultiSelector
import org.lansaza.lib.theme.widgets.NumberOption
import org.lansaza.lib.theme.widgets.TextCheckBox
import org.lansaza.lib.theme.widgets.activeButtonColors
import org.lansaza.lib.theme.widgets.appAlertDialog
import org.lansaza.lib.theme.widgets.transparentButtonColors
import org.lansaza.lib.editor.presetexport.ui.PresetExportEffect.Logout
import org.lansaza.lib.editor.presetexport.ui.PresetExportEffect.PresetAlreadyExists
import org.lansaza.lib.editor.presetexport.ui.PresetExportEffect.Saving
import org.lansaza.lib.editor.presetexport.ui.PresetExportEvent.OnBackPressed
import org.lansaza.lib.editor.presetexport.ui.PresetExportEvent.OnExportModeSelected
import org.lansaza.lib.editor.presetexport.ui.PresetExportEvent.OnExportPressed
import org.lansaza.lib.editor.presetexport.ui.PresetExportEvent.OnImageOptionsChanged
import org.lansaza.lib.editor.presetexport.ui.PresetExportEvent.OnLogoutPressed
import org.lansaza.lib.editor.presetexport.ui.PresetExportEvent.OnLoginPressed
import org.lansaza.lib.editor.presetexport.ui.PresetExportEvent.OnPresetInfoChanged
import org.lansaza.lib.editor.presetexport.ui.PresetExportEvent.OnReadOnlyChanged
import org.lansaza.lib.editor.presetexport.ui.PresetExportEvent.OnShowDialog
import res.R

/**
 * Connects the view model to the stateless scaffold. Events that change data go to viewModel
 * setters, while back, login and logout go to the caller's lambdas, so any navigation happens
 * outside this file. The one scaffoldState is shared by the Scaffold and ErrorSnackBar, so
 * snackbars appear in the scaffold's own host.
 */
@Composable
fun PresetExportUI(
    viewModel: PresetExportViewModel,
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    onBackPressed: () -> Unit,
    onLoginPressed: () -> Unit,
    onLogoutPressed: () -> Unit
) {
    // The delegated read makes this composable recompose on each new state. Each onEvent lambda
    // sees the uiState of the latest composition, and that is the value the OnExportPressed branch
    // below uses to choose between image and preset export.
    val uiState by viewModel.uiState.collectAsState()
    // The when on the event type is exhaustive. OnConfirm and OnCancel are deliberately mapped to
    // Unit, so sending them from this screen has no effect.
    PresetExportUIScaffold(
        uiState = uiState,
        scaffoldState = scaffoldState,
        onEvent = { uiEvent: PresetExportEvent ->
            when (uiEvent) {
                is OnBackPressed -> onBackPressed()
                is OnPresetInfoChanged -> viewModel.setPresetInfo(uiEvent.presetInfo)
                is OnReadOnlyChanged -> viewModel.setReadOnly(uiEvent.readOnly)
                is OnLoginPressed -> onLoginPressed()
                is OnLogoutPressed -> onLogoutPressed()
                is OnShowDialog -> viewModel.setExportResult(uiEvent.dialog)
                is OnExportModeSelected -> viewModel.setExportMode(uiEvent.mode)
                is OnImageOptionsChanged -> viewModel.setImageOptions(uiEvent.imageOptions)
                is OnExportPressed -> when (uiState.exportMode) {
                    // Image export takes no arguments, so any overwrite flags carried by the event
                    // are ignored in IMAGE mode.
                    ExportMode.IMAGE -> viewModel.exportImage()
                    // The bottom Export button sends OnExportPressed with its default arguments,
                    // while the overwrite dialog sends explicit true or false plus the checkbox
                    // value. Both are passed unchanged to exportPreset. The branch is picked from
                    // uiState.exportMode, not from the mode held inside PresetAlreadyExists.
                    ExportMode.PRESET -> viewModel.exportPreset(
                        uiEvent.overwriteIfExists,
                        uiEvent.rememberOverwriteSelection
                    )
                }
                is PresetExportEvent.OnConfirm, is PresetExportEvent.OnCancel -> Unit
            }
        }
    )
    // Whatever ErrorSnackBar passes to its callback is handed straight to viewModel.removeMessage,
    // so the view model can drop a message once it has been shown.
    ErrorSnackBar(uiState, scaffoldState) { viewModel.removeMessage(it) }
}

/**
 * Stacks four layers: the modal chosen by exportAction, the top bar, a scrolling form and a fixed
 * export bar at the bottom. Its only inputs are uiState and onEvent, which is what lets the
 * previews drive it without a view model.
 */
@Composable
fun PresetExportUIScaffold(
    uiState: PresetExportUiState,
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    onEvent: (PresetExportEvent) -> Unit
) {
    // Kept at scaffold level rather than inside the dialog, so the checkbox value survives
    // recomposition while PresetAlreadyExists is shown. If that dialog opens again, it starts with
    // the last value chosen.
    var rememberDecision by remember { mutableStateOf(false) }

    // exportAction holds a single value, so at most one modal is shown at a time. null and
    // Dismissed both draw nothing.
    uiState.exportAction?.let { dialog ->
        when (dialog) {
            is Logout -> PresetExportUILogoutDialog(onEvent)
            is Saving -> Dialog(onDismissRequest = { onEvent(OnShowDialog(null)) }) {
                // Progress shown while exportAction is Saving. Dismissing it sends
                // OnShowDialog(null), which PresetExportUI turns into
                // viewModel.setExportResult(null).
                Row(
                    Modifier.background(AppTheme.colors.surface).padding(AppTheme.dims.contentPadding),
                    horizontalArrangement = Arrangement.spacedBy(AppTheme.dims.itemPadding),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    CircularProgressIndicator()
                    Text(text = stringResource(id = R.string.action_saving), color = AppTheme.colors.onSurface)
                }
            }
            is PresetExportEffect.Dismissed -> Unit
            is PresetAlreadyExists -> AlertDialog(
                onDismissRequest = { onEvent(OnShowDialog(null)) },
                title = { Text(stringResource(id = R.string.dialog_warning_title)) },
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(AppTheme.dims.itemPadding)) {
                        Text(
                            text = stringResource(id = R.string.export_dialog_file_exists),
                            color = AppTheme.colors.onSurfaceVariant,
                            style = AppTheme.typography.body
                        )
                        // Ticking the box only changes local state. The value is read at the
                        // moment either dialog button is pressed.
                        TextCheckBox(
                            text = stringResource(id = R.string.action_remember_my_decision),
                            checked = rememberDecision,
                            style = AppTheme.typography.body,
                            onCheckedChange = { rememberDecision = it }
                        )
                    }
                },
                confirmButton = {
                    AppButton(onClick = { onEvent(OnExportPressed(true, rememberDecision)) }) {
                        // Overwrite sends OnExportPressed(true, rememberDecision). In PRESET mode
                        // this becomes exportPreset(true, rememberDecision).
                        Text(stringResource(id = R.string.action_overwrite))
                    }
                },
                dismissButton = {
                    AppButton(onClick = { onEvent(OnExportPressed(false, rememberDecision)) }, colors = transparentButtonColors()) {
                        // Rename sends the same event with overwriteIfExists set to false and the
                        // same remember flag.
                        Text(stringResource(id = R.string.action_rename))
                    }
                }
            )
        }
    }

    // The top bar adds status-bar padding itself. The snackbar host draws from the host state
    // inside scaffoldState.
    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            PresetExportUITopBar(
                Modifier.windowInsetsPadding(WindowInsets.statusBars),
                onEvent
            )
        },
        snackbarHost = { SnackbarHost(it) }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize()) {
            // weight(1f) lets the form take all the height left over by the export bar, so only
            // the form scrolls. padding(padding) applies the scaffold's content insets so the form
            // is not drawn under the top bar.
            Column(
                modifier = Modifier
                    .padding(padding)
                    .fillMaxSize()
                    .weight(1f)
                    .background(AppTheme.colors.background)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(AppTheme.dims.itemPadding)
            ) {
                // Starts at 0x0 and is set after the first layout, so the first frame paints the
                // checker pattern at zero size. The state change then recomposes it at the
                // measured size, and any later change in size writes the state again.
                var previewSize by remember { mutableStateOf(Size(0f, 0f)) }
                // Checkerboard background sized to the measured preview area
                Column(
                    modifier = Modifier
                        .onGloballyPositioned { coordinates ->
                            previewSize = Size(
                                coordinates.size.width.toFloat(),
                                coordinates.size.height.toFloat()
                            )
                        }
                        .paint(checkerPattern(previewSize)),
                    verticalArrangement = Arrangement.spacedBy(AppTheme.dims.itemPadding)
                ) {
                    // aspectRatio takes width divided by height, so a minimum of 1.5 caps the
                    // height at two thirds of the width. For a 300dp-wide preview, a state ratio
                    // of 0.5 is raised to 1.5, giving 200dp of height instead of 600dp. A ratio of
                    // 2.0 is kept and gives 150dp.
                    val ratio = uiState.aspectRatio.coerceAtLeast(1.5f)
                    // When previewState is null nothing is composed here, so the modifier is never
                    // applied and this area takes no space.
                    PresetExportUIPreview(
                        uiState = uiState,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 12.dp)
                            .aspectRatio(ratio)
                    )
                    Row(
                        modifier = Modifier.padding(horizontal = AppTheme.dims.activityHorizontalPadding),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(id = R.string.export_dialog_file_type),
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(1f),
                            color = AppTheme.colors.onSurfaceVariant,
                            style = AppTheme.typography.body
                        )
                        // The labels are indexed by ExportMode ordinal, and the callback maps the
                        // index back through ExportMode.entries. Label 0 is the preset file
                        // extension and label 1 is the image option, so the labels only match if
                        // the enum lists PRESET before IMAGE.
                        MultiSelector(
                            listOf(
                                uiState.presetVariant.fileExtension.uppercase(),
                                stringResource(id = R.string.option_backgroundtype_image)
                            ),
                            uiState.exportMode.ordinal,
                            { index: Int, _: String ->
                                onEvent(OnExportModeSelected(ExportMode.entries[index]))
                            },
                            Modifier
                                .width(200.dp)
                                .height(32.dp)
                        )
                    }
                }
                // The title field always shows. Everything else in this column shows only in
                // PRESET mode.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = AppTheme.dims.activityHorizontalPadding),
                    verticalArrangement = Arrangement.spacedBy(AppTheme.dims.itemPadding)
                ) {
                    PresetExportUIEditTitle(uiState, onEvent)
                    if (uiState.exportMode == ExportMode.PRESET) {
                        ListDivider()
                        PresetExportUIEditAuthor(uiState, onEvent)
                        ListDivider()
                        PresetExportUIProtectFile(uiState, onEvent)
                        ListDivider()
                        PresetExportUIOutputFile(uiState)
                        // The pro warning appears only in preset mode and only when isPro is
                        // false.
                        if (!uiState.isPro) {
                            ListDivider()
                            PresetExportUIProWarning()
                        }
                    }
                    Spacer(Modifier.height(AppTheme.dims.itemPadding))
                }
            }
            // Sits outside the scrolling column and gets navigation-bar padding, so the Export
            // button stays visible and is not covered by the system bar.
            Box(
                modifier = Modifier
                    .background(AppTheme.colors.surface)
                    .windowInsetsPadding(WindowInsets.navigationBars)
                    .fillMaxWidth()
            ) {
                Row(
                    modifier = Modifier.padding(
                        horizontal = AppTheme.dims.activityHorizontalPadding,
                        vertical = AppTheme.dims.itemPadding
                    ),
                    horizontalArrangement = Arrangement.spacedBy(AppTheme.dims.itemPadding)
                ) {
                    // Enabled only when exportAction is null and canExport() is true. Dismissed is
                    // a non-null value, so the button stays disabled until exportAction is cleared
                    // back to null.
                    AppButton(
                        onClick = { onEvent(OnExportPressed()) },
                        modifier = Modifier
                            .weight(0.5f)
                            .fillMaxWidth(),
                        enabled = uiState.exportAction == null && uiState.canExport(),
                        colors = activeButtonColors()
                    ) {
                        Text(text = stringResource(id = R.string.export))
                    }
                }
            }
        }
    }
}

/**
 * A bar with no title and a single close button that sends OnBackPressed. It is transparent with
 * no elevation, so it blends into the screen background.
 */
@Composable
private fun PresetExportUITopBar(
    modifier: Modifier = Modifier,
    onEvent: (PresetExportEvent) -> Unit
) {
    TopAppBar(
        title = {},
        modifier = modifier.padding(start = 4.dp, top = 0.dp, end = 20.dp, bottom = 4.dp),
        navigationIcon = {
            AppToolbarButton(
                painterResource(id = R.drawable.ic_close),
                stringResource(id = android.R.string.cancel),
                { onEvent(OnBackPressed) }
            )
        },
        actions = {},
        backgroundColor = Color.Transparent,
        elevation = 0.dp
    )
}

/**
 * Each field shows the value held in uiState and, on every keystroke, sends a copy of presetInfo
 * with one field replaced. The typed text only appears once the view model, or the preview
 * reducer, stores that copy back into the state.
 */
@Composable
fun PresetExportUIEditTitle(
    uiState: PresetExportUiState,
    onEvent: (PresetExportEvent) -> Unit
) {
    HeaderBox(header = stringResource(id = R.string.export_edit_title), expandable = false) {
        InputTextField(
            value = uiState.presetInfo.title,
            error = if (uiState.presetInfo.title.isBlank()) {
                stringResource(id = R.string.export_edit_title_validate_error)
            } else null,
            onValueChange = { name ->
                onEvent(OnPresetInfoChanged(uiState.presetInfo.copy(title = name)))
            }
        )
    }
    if (uiState.exportMode == ExportMode.PRESET) {
        HeaderBox(header = stringResource(id = R.string.export_edit_description), expandable = false) {
            InputTextField(
                value = uiState.presetInfo.description ?: "",
                    onValueChange = { description ->
                    onEvent(OnPresetInfoChanged(uiState.presetInfo.copy(description = description)))
                }
            )
        }
    }
}

@Composable
fun PresetExportUIEditAuthor(
    uiState: PresetExportUiState,
    onEvent: (PresetExportEvent) -> Unit
) {
    // A null author or email is shown as an empty field. Editing either one stores a non-null
    // string, possibly empty.
    HeaderBox(header = stringResource(id = R.string.export_edit_author_name), expandable = false) {
        InputTextField(
            value = uiState.presetInfo.author ?: "",
            placeholder = "Acme Studio",
            onValueChange = { author ->
                onEvent(OnPresetInfoChanged(uiState.presetInfo.copy(author = author)))
            }
        )
    }
    HeaderBox(header = stringResource(id = R.string.export_edit_author_email), expandable = false) {
        InputTextField(
            value = uiState.presetInfo.email ?: "",
            placeholder = "email@foo.bar",
            // Email comes from the account when the file is protected and a user is signed in
            enabled = !uiState.readOnly || uiState.loggedInUser == null,
            onValueChange = { email ->
                onEvent(OnPresetInfoChanged(uiState.presetInfo.copy(email = email)))
            }
        )
    }
}

@Composable
fun PresetExportUIProtectFile(
    uiState: PresetExportUiState,
    onEvent: (PresetExportEvent) -> Unit
) {
    // The switch and its labels are left out entirely when readOnlyAvailable is false, and so are
    // the warning and login button below.
    if (uiState.readOnlyAvailable) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
            ) {
                Text(
                    text = stringResource(id = R.string.export_edit_readonly),
                    style = AppTheme.typography.title
                )
                Text(
                    text = stringResource(id = R.string.export_edit_readonly_desc),
                    color = AppTheme.colors.onSurfaceVariant,
                    style = AppTheme.typography.caption
                )
            }
            Spacer(Modifier.width(AppTheme.dims.itemPadding))
            // The switch sends only the new boolean value. The displayed state comes back through
            // uiState.readOnly.
            IconSwitch(
                checked = uiState.readOnly,
                onCheckedChange = { onEvent(OnReadOnlyChanged(it)) },
                checkedThumbIcon = painterResource(id = R.drawable.ic_lock),
                uncheckedThumbIcon = painterResource(id = R.drawable.ic_lock_open)
            )
        }
    }
    // Both conditions are checked again here, so the warning and login button appear only when
    // protection is available and switched on.
    if (uiState.readOnlyAvailable && uiState.readOnly) {
        Text(
            text = stringResource(id = R.string.export_edit_readonly_warning),
            modifier = Modifier.padding(top = AppTheme.dims.itemPadding),
            color = AppTheme.colors.onSurfaceVariant,
            style = AppTheme.typography.label
        )
        // With no account, the button sends OnLoginPressed, which leads to login. With an account,
        // it opens the Logout dialog carrying that account instead of signing out directly.
        LoginButton(
            onClick = {
                if (uiState.loggedInUser == null) {
                    onEvent(OnLoginPressed)
                } else {
                    onEvent(OnShowDialog(Logout(uiState.loggedInUser)))
                }
            },
            isLoggedIn = uiState.loggedInUser != null,
            text = uiState.loggedInUser?.name ?: stringResource(id = R.string.settings_login),
            icon = painterResource(id = uiState.loginIconRes)
        )
    }
}

/**
 * A static notice with an alert icon and text. It reads no state.
 */
@Composable
fun PresetExportUIProWarning() {
    Row(
        horizontalArrangement = Arrangement.spacedBy(AppTheme.dims.itemPadding),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(id = R.drawable.ic_alert),
            contentDescription = "",
            tint = AppTheme.colors.onSurfaceVariant
        )
        Text(
            text = stringResource(id = R.string.dialog_gopro_text_export),
            color = AppTheme.colors.onSurfaceVariant,
            style = AppTheme.typography.label
        )
    }
}

/**
 * Edits the image width and height and the lock-ratio flag. The fields display uiState.imageWidth
 * and imageHeight, but each edit sends a copy of uiState.imageOptions with only the edited field
 * changed.
 */
@Composable
fun PresetExportUIImageSize(
    uiState: PresetExportUiState,
    onEvent: (PresetExportEvent) -> Unit
) {
    HeaderBox(header = stringResource(id = R.string.editor_settings_size), expandable = false) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(AppTheme.dims.itemPadding),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(AppTheme.dims.itemPadding)
            ) {
                PresetExportUISizeOption(
                    stringResource(id = R.string.editor_settings_bmp_width),
                    uiState.imageWidth
                ) {
                    onEvent(OnImageOptionsChanged(uiState.imageOptions.copy(width = it)))
                }
                PresetExportUISizeOption(
                    stringResource(id = R.string.editor_settings_bmp_height),
                    uiState.imageHeight
                ) {
                    onEvent(OnImageOptionsChanged(uiState.imageOptions.copy(height = it)))
                }
            }
            // The icon reflects lockRatio, and a click sends the flipped value. Nothing here
            // adjusts the other dimension; that happens wherever imageOptions is applied.
            AppIconButton(
                painter = painterResource(
                    id = if (uiState.imageOptions.lockRatio) {
                        R.drawable.ic_lock
                    } else {
                        R.drawable.ic_lock_open
                    }
                ),
                contentDescription = "ratio",
                onClick = {
                    onEvent(
                        OnImageOptionsChanged(
                            uiState.imageOptions.copy(lockRatio = !uiState.imageOptions.lockRatio)
                        )
                    )
                },
                colors = transparentButtonColors(),
                width = 40.dp,
                height = 40.dp
            )
        }
    }
}

/**
 * A label followed by a numeric input. Each new value is passed straight to onValueChanged.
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
            color = AppTheme.colors.onSurfaceVariant,
            style = AppTheme.typography.label
        )
        NumberOption(value, { onValueChanged(it) })
    }
}

@Composable
fun PresetExportUIOutputFile(uiState: PresetExportUiState) {
    // removeSuffix strips one trailing colon from the resource text if there is one, and leaves
    // the text unchanged otherwise.
    HeaderBox(
        header = stringResource(id = R.string.export_edit_sd_filename).removeSuffix(":"),
        expandable = false
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(AppTheme.dims.itemPadding),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_folder),
                contentDescription = "",
                tint = AppTheme.colors.onSurfaceVariant
            )
            // fileName and outputPath are shown read-only. Nothing in this section lets the user
            // change them.
            Column(verticalArrangement = Arrangement.spacedBy(AppTheme.dims.itemPadding)) {
                Text(
                    text = uiState.fileName,
                    color = AppTheme.colors.onSurface,
                    style = AppTheme.typography.body
                )
                Text(
                    text = uiState.outputPath,
                    color = AppTheme.colors.onSurfaceVariant,
                    style = AppTheme.typography.label
                )
            }
        }
    }
}

/**
 * Draws PresetPreview only when the state has a previewState, and draws nothing otherwise.
 */
@Composable
fun PresetExportUIPreview(
    uiState: PresetExportUiState,
    modifier: Modifier = Modifier
) {
    val previewState = uiState.previewState
    if (previewState != null) {
        PresetPreview(previewState, modifier)
    }
}

/**
 * OnBackPressed reaches PresetExportUI's onBackPressed callback, so dismissing this dialog uses
 * the screen's back action rather than a call that only clears exportAction. In the previews the
 * reducer ignores OnBackPressed.
 */
@Composable
fun PresetExportUILogoutDialog(onEvent: (PresetExportEvent) -> Unit) {
    // Every way out of this dialog sends OnBackPressed first. Only confirm then sends
    // OnLogoutPressed, which PresetExportUI maps to onLogoutPressed.
    appAlertDialog(
        onDismissRequest = { onEvent(OnBackPressed) },
        title = stringResource(id = R.string.dialog_warning_title),
        text = stringResource(id = R.string.settings_logout),
        confirmButton = stringResource(id = android.R.string.ok),
        onConfirmButtonClicked = {
            onEvent(OnBackPressed)
            onEvent(OnLogoutPressed)
        },
        dismissButton = stringResource(id = android.R.string.cancel),
        onDismissButtonClicked = { onEvent(OnBackPressed) }
    )
}

/**
 * Interactive preview of the preset form. The state lives in remember and is replaced with the
 * result of reduceUiState on each event.
 */
@ExperimentalMaterialApi
@Composable
@Preview(name = "Main UI Preset Export", uiMode = Configuration.UI_MODE_NIGHT_YES)
fun PreviewHomeScreen() {
    var uiState by remember { mutableStateOf(PresetExportUiState(false)) }
    KustomTheme {
        PresetExportUIScaffold(
            uiState = uiState,
            onEvent = { event: PresetExportEvent ->
                uiState = reduceUiState(uiState, event)
            }
        )
    }
}

/**
 * The same interactive preview started in IMAGE mode, where only the title field and the preview
 * are shown.
 */
@ExperimentalMaterialApi
@Composable
@Preview(name = "Main UI Image Export", uiMode = Configuration.UI_MODE_NIGHT_YES)
fun PreviewHomeScreenImage() {
    var uiState by remember {
        mutableStateOf(PresetExportUiState(true, exportMode = ExportMode.IMAGE))
    }
    KustomTheme {
        PresetExportUIScaffold(
            uiState = uiState,
            onEvent = { event: PresetExportEvent ->
                uiState = reduceUiState(uiState, event)
            }
        )
    }
}

/**
 * Preview that opens directly on the logout dialog. Events are discarded, so its buttons do
 * nothing.
 */
@ExperimentalMaterialApi
@Composable
@Preview(name = "Logout Dialog", uiMode = Configuration.UI_MODE_NIGHT_YES)
fun PreviewLogoutDialog() {
    // Held as val because the no-op event handler never replaces the state.
    val uiState by remember {
        mutableStateOf(
            PresetExportUiState(
                exportAction = Logout(AccountInfo("foo", "bar", "asd@asd.com"))
            )
        )
    }
    KustomTheme {
        PresetExportUIScaffold(
            uiState = uiState,
            onEvent = { _: PresetExportEvent -> }
        )
    }
}

/**
 * Preview of the overwrite prompt. Its buttons do nothing here, but the checkbox still toggles
 * because rememberDecision is local to the scaffold.
 */
@ExperimentalMaterialApi
@Composable
@Preview(name = "Overwrite Dialog", uiMode = Configuration.UI_MODE_NIGHT_YES)
fun PreviewOverwriteDialog() {
    val uiState by remember {
        mutableStateOf(
            PresetExportUiState(
                exportAction = PresetAlreadyExists("foo", ExportMode.PRESET)
            )
        )
    }
    KustomTheme {
        PresetExportUIScaffold(
            uiState = uiState,
            onEvent = { _: PresetExportEvent -> }
        )
    }
}

// Applies UI events to the local state used by the previews
private fun reduceUiState(
    currentState: PresetExportUiState,
    event: PresetExportEvent
): PresetExportUiState {
    // OnLoginPressed fills in a sample account, and OnShowDialog(Logout) clears the user directly
    // instead of showing the dialog. Back, export, confirm and cancel events fall through to else,
    // so they leave the preview state unchanged.
    return when (event) {
        is OnReadOnlyChanged -> currentState.copy(readOnly = event.readOnly)
        is OnPresetInfoChanged -> currentState.copy(presetInfo = event.presetInfo)
        is OnLoginPressed -> currentState.copy(loggedInUser = AccountInfo("foo", "bar", "test@foo.com"))
        is OnLogoutPressed -> currentState.copy(loggedInUser = null)
        is OnShowDialog -> when (event.dialog) {
            // Only a null dialog clears exportAction. Any other dialog value apart from Logout
            // leaves the state as it is.
            null -> currentState.copy(exportAction = null)
            is Logout -> currentState.copy(loggedInUser = null)
            else -> currentState
        }
        is OnExportModeSelected -> currentState.copy(exportMode = event.mode)
        is OnImageOptionsChanged -> currentState.copy(imageOptions = event.imageOptions)
        else -> currentState
    }
}
