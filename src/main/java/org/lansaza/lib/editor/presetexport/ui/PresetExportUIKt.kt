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
import org.lansaza.feature.auth.AccountInfo
import org.lansaza.lib.editor.preview.widget.PresetPreview
import org.lansaza.lib.extensions.displayName
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.KustomTheme
import org.lansaza.lib.theme.painter.rememberCheckerPainter
import org.lansaza.lib.theme.widgets.AccountButton
import org.lansaza.lib.theme.widgets.ActionButton
import org.lansaza.lib.theme.widgets.ActionIconButton
import org.lansaza.lib.theme.widgets.ConfirmDialog
import org.lansaza.lib.theme.widgets.ErrorSnackBar
import org.lansaza.lib.theme.widgets.HeaderBox
import org.lansaza.lib.theme.widgets.IconSwitch
import org.lansaza.lib.theme.widgets.InputTextField
import org.lansaza.lib.theme.widgets.ListDivider
import org.lansaza.lib.theme.widgets.LoadingDialog
import org.lansaza.lib.theme.widgets.MultiSelector
import org.lansaza.lib.theme.widgets.Options
import org.lansaza.lib.theme.widgets.TextCheckBox
import org.lansaza.lib.theme.widgets.TopBarIconButton
import org.lansaza.lib.theme.widgets.actionButtonColors
import org.lansaza.lib.theme.widgets.iconButtonColors
import org.lansaza.lib.editor.presetexport.ui.PresetExportEffect.Logout
import org.lansaza.lib.editor.presetexport.ui.PresetExportEffect.PresetAlreadyExists
import org.lansaza.lib.editor.presetexport.ui.PresetExportEffect.Saving
import org.lansaza.lib.editor.presetexport.ui.PresetExportEvent.OnBackPressed
import org.lansaza.lib.editor.presetexport.ui.PresetExportEvent.OnExportModeSelected
import org.lansaza.lib.editor.presetexport.ui.PresetExportEvent.OnExportPressed
import org.lansaza.lib.editor.presetexport.ui.PresetExportEvent.OnImageOptionsChanged
import org.lansaza.lib.editor.presetexport.ui.PresetExportEvent.OnDialogDismissed
import org.lansaza.lib.editor.presetexport.ui.PresetExportEvent.OnScreenClosed
import org.lansaza.lib.editor.presetexport.ui.PresetExportEvent.OnPresetInfoChanged
import org.lansaza.lib.editor.presetexport.ui.PresetExportEvent.OnReadOnlyChanged
import org.lansaza.lib.editor.presetexport.ui.PresetExportEvent.OnShowDialog
import res.R

@Composable
fun PresetExportUI(
    viewModel: PresetExportViewModel,
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    onBackPressed: () -> Unit,
    onLoginPressed: () -> Unit,
    onLogoutPressed: () -> Unit
) {
    // Each new value from the view model recomposes the whole screen from this state.
    val uiState by viewModel.uiState.collectAsState()
    PresetExportUIScaffold(
        uiState = uiState,
        scaffoldState = scaffoldState,
        onEvent = { uiEvent: PresetExportEvent ->
            when (uiEvent) {
                is OnBackPressed -> onBackPressed()
                is OnPresetInfoChanged -> viewModel.setPresetInfo(uiEvent.presetInfo)
                is OnReadOnlyChanged -> viewModel.setRefreshing(uiEvent.readOnly)
                is OnScreenClosed -> onLoginPressed()
                is OnDialogDismissed -> onLogoutPressed()
                is OnShowDialog -> viewModel.setAccountInfo(uiEvent.dialog)
                is OnExportModeSelected -> viewModel.setExportMode(uiEvent.mode)
                is OnImageOptionsChanged -> viewModel.setImageOptions(uiEvent.imageOptions)
                is OnExportPressed -> when (uiState.exportMode) {
                    ExportMode.IMAGE -> viewModel.exportImage()
                    ExportMode.PRESET -> viewModel.exportPreset(
                        uiEvent.overwriteIfExists,
                        uiEvent.rememberOverwriteSelection
                    )
                }
            }
        }
    )
    // This is placed after the scaffold and given the same ScaffoldState, so errors show in that
    // scaffold's SnackbarHost. The callback hands back the error being cleared.
    ErrorSnackBar(uiState, scaffoldState) { viewModel.clearError(it) }
}

@Composable
fun PresetExportUIScaffold(
    uiState: PresetExportUiState,
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    onEvent: (PresetExportEvent) -> Unit
) {
    // This is kept in the scaffold rather than inside the dialog, so the checkbox value survives
    // the dialog closing and reopening while this screen stays composed. It starts unchecked.
    var rememberDecision by remember { mutableStateOf(false) }

    // Only one dialog can show at a time because state holds a single dialog. Each dialog is drawn
    // on top of the scaffold below.
    uiState.dialog?.let { dialog ->
        when (dialog) {
            is Logout -> PresetExportUILogoutDialog(onEvent)
            is Saving -> LoadingDialog(
                text = stringResource(id = R.string.action_saving),
                onDismissRequest = { onEvent(OnShowDialog(null)) }
            )
            is PresetAlreadyExists -> ConfirmDialog(
                onDismissRequest = { onEvent(OnShowDialog(null)) },
                title = stringResource(id = R.string.dialog_warning_title),
                text = "",
                content = {
                    Column(verticalArrangement = Arrangement.spacedBy(AppTheme.dims.spacing)) {
                        Text(
                            text = stringResource(id = R.string.export_dialog_file_exists),
                            color = AppTheme.colors.onSurfaceVariant,
                            style = MaterialTheme.typography.d()
                        )
                        TextCheckBox(
                            text = stringResource(id = R.string.action_remember_my_decision),
                            checked = rememberDecision,
                            textStyle = MaterialTheme.typography.d(),
                            onCheckedChange = { rememberDecision = it }
                        )
                    }
                },
                confirmText = stringResource(id = R.string.action_overwrite),
                onConfirm = { onEvent(OnExportPressed(true, rememberDecision)) },
                dismissText = stringResource(id = R.string.action_rename),
                onDismiss = { onEvent(OnExportPressed(false, rememberDecision)) }
            )
        }
    }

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
            // weight(1f) gives the scrolling content all the height left over after the bottom
            // button bar, so the Export button stays pinned and never scrolls away. The Scaffold
            // padding keeps this content clear of the top bar.
            Column(
                modifier = Modifier
                    .padding(padding)
                    .fillMaxSize()
                    .weight(1f)
                    .background(AppTheme.colors.background)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(AppTheme.dims.spacing)
            ) {
                // This starts at 0 x 0, so the first frame paints the checkerboard at zero size.
                // onGloballyPositioned then stores the measured size of the whole column (preview
                // plus type row) and triggers a recomposition. It must stay ahead of paint in the
                // modifier chain so the painter gets the measured size.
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
                        .paint(rememberCheckerPainter(previewSize)),
                    verticalArrangement = Arrangement.spacedBy(AppTheme.dims.spacing)
                ) {
                    // The ratio is width over height, and the floor of 1.5 caps the preview height
                    // at two thirds of its width. For example, on a 1080 px wide area a tall 0.5
                    // ratio still draws 720 px high rather than 2160 px.
                    val ratio = uiState.previewRatio.coerceAtLeast(1.5f)
                    PresetExportUIPreview(
                        uiState = uiState,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 12.dp)
                            .aspectRatio(ratio)
                    )
                    Row(
                        modifier = Modifier.padding(horizontal = AppTheme.dims.horizontalPadding),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(id = R.string.export_dialog_file_type),
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(1f),
                            color = AppTheme.colors.onSurfaceVariant,
                            style = MaterialTheme.typography.f()
                        )
                        // Selection is stored as ExportMode.ordinal and read back with
                        // ExportMode.entries[index], so these labels must stay in ExportMode
                        // declaration order. The preset file extension is shown as index 0, the
                        // image label as index 1.
                        MultiSelector(
                            listOf(
                                uiState.presetType.extension.uppercase(),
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
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = AppTheme.dims.horizontalPadding),
                    verticalArrangement = Arrangement.spacedBy(AppTheme.dims.spacing)
                ) {
                    PresetExportUIEditTitle(uiState, onEvent)
                    // In image mode only the title is shown. Description, author, protection,
                    // output file and the pro notice apply to preset export only.
                    if (uiState.exportMode == ExportMode.PRESET) {
                        ListDivider()
                        PresetExportUIEditAuthor(uiState, onEvent)
                        ListDivider()
                        PresetExportUIProtectFile(uiState, onEvent)
                        ListDivider()
                        PresetExportUIOutputFile(uiState)
                        // The notice is shown only to non-pro users and only in preset mode.
                        if (!uiState.isPro) {
                            ListDivider()
                            PresetExportUIProWarning()
                        }
                    }
                    Spacer(Modifier.height(AppTheme.dims.spacing))
                }
            }
            // The surface background is applied before the navigation bar insets, so the colour
            // also fills the area behind the system bar. The button row sits above it.
            Box(
                modifier = Modifier
                    .background(AppTheme.colors.surface)
                    .windowInsetsPadding(WindowInsets.navigationBars)
                    .fillMaxWidth()
            ) {
                Row(
                    modifier = Modifier.padding(
                        horizontal = AppTheme.dims.horizontalPadding,
                        vertical = AppTheme.dims.spacing
                    ),
                    horizontalArrangement = Arrangement.spacedBy(AppTheme.dims.spacing)
                ) {
                    ActionButton(
                        onClick = { onEvent(OnExportPressed()) },
                        modifier = Modifier
                            .weight(0.5f)
                            .fillMaxWidth(),
                        enabled = uiState.dialog == null && uiState.canExport,
                        colors = actionButtonColors()
                    ) {
                        Text(text = stringResource(id = R.string.export))
                    }
                }
            }
        }
    }
}

@Composable
private fun PresetExportUITopBar(
    modifier: Modifier = Modifier,
    onEvent: (PresetExportEvent) -> Unit
) {
    TopAppBar(
        title = {},
        modifier = modifier.padding(start = 4.dp, top = 0.dp, end = 20.dp, bottom = 4.dp),
        navigationIcon = {
            TopBarIconButton(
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

@Composable
fun PresetExportUIEditTitle(
    uiState: PresetExportUiState,
    onEvent: (PresetExportEvent) -> Unit
) {
    HeaderBox(title = stringResource(id = R.string.export_edit_title), showDivider = false) {
        InputTextField(
            text = uiState.presetInfo.title,
            autoFocus = false,
            errorText = if (uiState.presetInfo.title.isBlank()) {
                stringResource(id = R.string.export_edit_title_validate_error)
            } else null,
            onValueChange = { name ->
                onEvent(OnPresetInfoChanged(uiState.presetInfo.withTitle(name)))
            }
        )
    }
    if (uiState.exportMode == ExportMode.PRESET) {
        HeaderBox(title = stringResource(id = R.string.export_edit_description), showDivider = false) {
            InputTextField(
                text = uiState.presetInfo.description ?: "",
                autoFocus = false,
                onValueChange = { description ->
                    onEvent(OnPresetInfoChanged(uiState.presetInfo.withDescription(description)))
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
    HeaderBox(title = stringResource(id = R.string.export_edit_author_name), showDivider = false) {
        InputTextField(
            text = uiState.presetInfo.author ?: "",
            autoFocus = false,
            placeholder = "Acme Studio",
            onValueChange = { author ->
                onEvent(OnPresetInfoChanged(uiState.presetInfo.withAuthor(author)))
            }
        )
    }
    HeaderBox(title = stringResource(id = R.string.export_edit_author_email), showDivider = false) {
        InputTextField(
            text = uiState.presetInfo.email ?: "",
            autoFocus = false,
            placeholder = "email@foo.bar",
            // Email comes from the account when the file is protected and a user is signed in
            enabled = !uiState.readOnly || uiState.account == null,
            onValueChange = { email ->
                onEvent(OnPresetInfoChanged(uiState.presetInfo.withEmail(email)))
            }
        )
    }
}

@Composable
fun PresetExportUIProtectFile(
    uiState: PresetExportUiState,
    onEvent: (PresetExportEvent) -> Unit
) {
    if (uiState.protectAvailable) {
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
            Spacer(Modifier.width(AppTheme.dims.iconSpacing))
            IconSwitch(
                checked = uiState.readOnly,
                onCheckedChange = { onEvent(OnReadOnlyChanged(it)) },
                iconOn = painterResource(id = R.drawable.ic_lock),
                iconOff = painterResource(id = R.drawable.ic_lock_open)
            )
        }
    }
    // The warning and account button need both flags. If protection becomes unavailable while
    // readOnly is still true, nothing about the account is shown.
    if (uiState.protectAvailable && uiState.readOnly) {
        Text(
            text = stringResource(id = R.string.export_edit_readonly_warning),
            modifier = Modifier.padding(top = AppTheme.dims.spacing),
            color = AppTheme.colors.onSurfaceVariant,
            style = AppTheme.typography.label
        )
        // With no account, the button sends OnScreenClosed, which leads to login. With an account,
        // it opens the Logout dialog carrying that account instead of signing out directly.
        AccountButton(
            onClick = {
                if (uiState.account == null) {
                    onEvent(OnScreenClosed)
                } else {
                    onEvent(OnShowDialog(Logout(uiState.account)))
                }
            },
            selected = uiState.account != null,
            text = uiState.account?.displayName ?: stringResource(id = R.string.settings_login),
            icon = painterResource(id = uiState.accountIcon)
        )
    }
}

@Composable
fun PresetExportUIProWarning() {
    Row(
        horizontalArrangement = Arrangement.spacedBy(AppTheme.dims.spacing),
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

@Composable
fun PresetExportUIImageSize(
    uiState: PresetExportUiState,
    onEvent: (PresetExportEvent) -> Unit
) {
    HeaderBox(title = stringResource(id = R.string.editor_settings_size), showDivider = false) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(AppTheme.dims.spacing),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(AppTheme.dims.spacing)
            ) {
                PresetExportUISizeOption(
                    stringResource(id = R.string.editor_settings_bmp_width),
                    uiState.imageWidth
                ) {
                    // Only the edited dimension is copied into the options. The other value and
                    // lockRatio are left as they were.
                    onEvent(OnImageOptionsChanged(uiState.imageOptions.copy(width = it)))
                }
                PresetExportUISizeOption(
                    stringResource(id = R.string.editor_settings_bmp_height),
                    uiState.imageHeight
                ) {
                    onEvent(OnImageOptionsChanged(uiState.imageOptions.copy(height = it)))
                }
            }
            ActionIconButton(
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
                colors = iconButtonColors(),
                buttonSize = 40.dp,
                iconSize = 40.dp
            )
        }
    }
}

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
        Options(value, { onValueChanged(it) })
    }
}

@Composable
fun PresetExportUIOutputFile(uiState: PresetExportUiState) {
    HeaderBox(
        title = stringResource(id = R.string.export_edit_sd_filename).removeSuffix(":"),
        showDivider = false
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(AppTheme.dims.spacing),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_folder),
                contentDescription = "",
                tint = AppTheme.colors.onSurfaceVariant
            )
            Column(verticalArrangement = Arrangement.spacedBy(AppTheme.dims.spacing)) {
                Text(
                    text = uiState.outputFile.displayName() ?: "untitled",
                    color = AppTheme.colors.onSurface,
                    style = AppTheme.typography.body
                )
                Text(
                    text = uiState.outputFolder,
                    color = AppTheme.colors.onSurfaceVariant,
                    style = AppTheme.typography.label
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
    val previewState = uiState.preview
    // With no preview nothing is drawn, so the fixed-ratio area is not reserved. The checkerboard
    // then covers only the file type row.
    if (previewState != null) {
        PresetPreview(previewState, modifier)
    }
}

@Composable
fun PresetExportUILogoutDialog(onEvent: (PresetExportEvent) -> Unit) {
    // Every way out of this dialog sends OnBackPressed first. Only confirm then sends
    // OnDialogDismissed, which PresetExportUI maps to onLogoutPressed.
    ConfirmDialog(
        onDismissRequest = { onEvent(OnBackPressed) },
        title = stringResource(id = R.string.dialog_warning_title),
        text = stringResource(id = R.string.settings_logout),
        confirmText = stringResource(id = android.R.string.ok),
        onConfirm = {
            onEvent(OnBackPressed)
            onEvent(OnDialogDismissed)
        },
        dismissText = stringResource(id = android.R.string.cancel),
        onDismiss = { onEvent(OnBackPressed) }
    )
}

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

@ExperimentalMaterialApi
@Composable
@Preview(name = "Logout Dialog", uiMode = Configuration.UI_MODE_NIGHT_YES)
fun PreviewLogoutDialog() {
    val uiState by remember {
        mutableStateOf(
            PresetExportUiState(
                dialog = Logout(AccountInfo("foo", "bar", "asd@asd.com"))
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

@ExperimentalMaterialApi
@Composable
@Preview(name = "Overwrite Dialog", uiMode = Configuration.UI_MODE_NIGHT_YES)
fun PreviewOverwriteDialog() {
    val uiState by remember {
        mutableStateOf(
            PresetExportUiState(
                dialog = PresetAlreadyExists("foo", ExportMode.PRESET)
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
    return when (event) {
        is OnReadOnlyChanged -> currentState.copy(readOnly = event.readOnly)
        is OnPresetInfoChanged -> currentState.copy(presetInfo = event.presetInfo)
        is OnScreenClosed -> currentState.copy(account = AccountInfo("foo", "bar", "test@foo.com"))
        is OnDialogDismissed -> currentState.copy(account = null)
        is OnShowDialog -> when (event.dialog) {
            // A null dialog clears the dialog. Logout only clears the account and opens nothing,
            // and other dialogs leave the preview state unchanged.
            null -> currentState.copy(dialog = null)
            is Logout -> currentState.copy(account = null)
            else -> currentState
        }
        is OnExportModeSelected -> currentState.copy(exportMode = event.mode)
        is OnImageOptionsChanged -> currentState.copy(imageOptions = event.imageOptions)
        else -> currentState
    }
}
