/*
 * Builds the Compose screen for a requirement-validation flow. ValidationUI collects the view
 * model's state and hands it, along with the view model's event handler, to ValidationUIScaffold.
 * The scaffold shows a loading, error or main view based on that state. The main view sorts
 * requirements by state into pending, ignored and fixed sections. Each row shows the requirement's
 * name, message, reasons, icon and buttons, and every user action goes back up through a single
 * onEvent callback as a ValidationUiAction. Previews render the same composables from fixture
 * states with no-op callbacks.
 */
package org.lansaza.lib.validation.ui

import android.content.Context
import android.content.res.Configuration.UI_MODE_NIGHT_NO
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Divider
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kotlin.text.startsWith
import org.lansaza.lib.preset.validation.HardwareRequirement
import org.lansaza.lib.preset.validation.PermissionRequirement
import org.lansaza.lib.preset.validation.ValidationRequirement as PresetRequirement
import org.lansaza.lib.preset.validation.RequirementReason
import org.lansaza.lib.preset.validation.ServiceRequirement
import org.lansaza.lib.preset.validation.ValidationPriority
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.widgets.BoxedBox
import org.lansaza.lib.theme.widgets.AppButton
import org.lansaza.lib.theme.widgets.AppToolbarButton
import org.lansaza.lib.theme.widgets.IconListItem
import org.lansaza.lib.theme.widgets.activeButtonColors
import org.lansaza.lib.theme.widgets.transparentButtonColors
import org.lansaza.lib.theme.widgets.errorButtonColors
import org.lansaza.lib.validation.model.ValidationActionState
import res.R
import validation.ValidationRequirementItem as ValidationRequirement

@Composable
fun ValidationUI(
    viewModel: ValidationViewModel,
    modifier: Modifier = Modifier
) {
    // collectAsState with no initial value reads a StateFlow, and the `by` delegate makes this
    // composable recompose on each new emission.
    val uiState by viewModel.state.collectAsState()

    // The UI only emits ValidationUiAction values through the view model's handleEvent, so all
    // state changes happen in the view model and come back through `state`.
    ValidationUIScaffold(
        uiState = uiState,
        modifier = modifier,
        scaffoldState = rememberScaffoldState(),
        onEvent = viewModel::handleEvent
    )
}

@Composable
fun ValidationUIScaffold(
    uiState: ValidationUiState,
    modifier: Modifier = Modifier,
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    onEvent: (ValidationUiAction) -> Unit
) {
    // Status-bar insets are applied only to the top bar, and the body is placed inside the
    // scaffold's content padding, so content starts below the bar.
    Scaffold(
        modifier = modifier,
        scaffoldState = scaffoldState,
        topBar = {
            ValidationUITopBar(
                uiState = uiState,
                modifier = Modifier.windowInsetsPadding(WindowInsets.statusBars),
                onEvent = onEvent
            )
        },
    ) { padding ->
        Box(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // Order sets precedence: processing hides any error, and an error hides initialized
            // content. If the state is not processing, has no error and is not initialized, the
            // box stays empty.
            when {
                uiState.isProcessing -> ValidationUILoadingState()
                uiState.error != null -> ValidationUIErrorState(uiState.error)
                uiState.isInitialized -> ValidationUIMainContent(uiState = uiState, onEvent = onEvent)
            }
        }
    }
}

@Composable
private fun ValidationUITopBar(
    uiState: ValidationUiState,
    modifier: Modifier = Modifier,
    onEvent: (ValidationUiAction) -> Unit
) {
    // The title slot is empty, so the bar holds only a back button that sends OnCancel and a save
    // button. Save is highlighted and enabled only while ignoredReset is true. Otherwise it uses
    // transparent colors and cannot send OnComplete.
    TopAppBar(
        modifier = modifier.padding(start = 4.dp, top = 4.dp, end = 20.dp, bottom = 4.dp),
        title = {},
        navigationIcon = {
            AppToolbarButton(
                painter = painterResource(R.drawable.ic_arrow),
                contentDescription = stringResource(R.string.action_cancel),
                onClick = { onEvent(ValidationUiAction.OnCancel) }
            )
        },
        actions = {
            val activeColors = if (uiState.ignoredReset) {
                activeButtonColors()
            } else {
                transparentButtonColors()
            }
            AppToolbarButton(
                painter = painterResource(R.drawable.ic_check),
                contentDescription = stringResource(R.string.action_save),
                onClick = { onEvent(ValidationUiAction.OnComplete) },
                colors = activeColors,
                enabled = uiState.ignoredReset
            )
        },
        backgroundColor = Color.Transparent,
        elevation = 0.dp
    )
}

@Composable
fun ValidationUILoadingState() {
    // The spinner fills the whole content area under the top bar and is centered there.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            modifier = Modifier.align(Alignment.Center),
            color = AppTheme.colors.primary
        )
    }
}

@Composable
fun ValidationUIErrorState(error: String) {
    // Shows a fixed resource title above the raw error text from the state, centered and padded
    // horizontally like the main list.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.padding(AppTheme.dims.activityHorizontalPadding),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.error),
                style = AppTheme.typography.title,
                color = AppTheme.colors.onBackground
            )
            Spacer(Modifier.height(AppTheme.dims.contentPadding))
            Text(
                text = error,
                style = AppTheme.typography.body,
                color = AppTheme.colors.onSurface
            )
        }
    }
}

/**
 * Renders up to three lazy sections in order: pending, ignored and fixed. They are separated by
 * dividers, and each section appears only when it has rows.
 */
@Composable
fun ValidationUIMainContent(
    uiState: ValidationUiState,
    onEvent: (ValidationUiAction) -> Unit
) {
    // The `when` in ValidationRequirementItem covers only PENDING, IGNORED and FIXED with no else.
    // That makes them the full set of states, so each requirement lands in exactly one of these
    // three lists.
    val pending = uiState.requirements.filter { it.state == ValidationActionState.PENDING }
    val ignored = uiState.requirements.filter { it.state == ValidationActionState.IGNORED }
    val fixed = uiState.requirements.filter { it.state == ValidationActionState.FIXED }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = AppTheme.dims.activityHorizontalPadding),
            contentPadding = PaddingValues(bottom = AppTheme.dims.contentPadding)
        ) {
            // 1. Pending / Active Requirements
            // Only pending requirements whose required ids are all fixed are shown
            val visiblePending = pending.filter { req ->
                req.requirement.dependsOn.filter { dep ->
                    uiState.requirements.none { it.requirementId == dep && it.state == ValidationActionState.FIXED }
                }.isEmpty()
            }
            // Example: if dependsOn = ["a", "b"], a is FIXED and b is PENDING, then b stays in the
            // unmet list and this row is hidden until b becomes FIXED. A dependency id missing
            // from uiState.requirements also counts as unmet. Hidden pending rows appear in no
            // other section.
            items(visiblePending) { requirement ->
                ValidationRequirementItem(
                    requirement = requirement,
                    onFix = { id -> onEvent(ValidationUiAction.OnFixRequirement(id)) },
                    onIgnore = { id ->
                        onEvent(
                            ValidationUiAction.OnIgnoreRequirement(
                                id
                            )
                        )
                    }
                )
            }

            // This divider is drawn whenever ignored rows exist, even if no pending rows are
            // visible above it.
            if (ignored.isNotEmpty()) {
                item {
                    Divider(color = AppTheme.colors.divider)
                }
                // Ignored rows get the same callbacks as pending ones.
                // ValidationRequirementItemContent offers them only the allow button, so the user
                // can still fix a requirement after hiding it.
                items(ignored) { requirement ->
                    ValidationRequirementItem(
                        requirement = requirement,
                        onFix = { id -> onEvent(ValidationUiAction.OnFixRequirement(id)) },
                        onIgnore = { id ->
                            onEvent(
                                ValidationUiAction.OnIgnoreRequirement(
                                    id
                                )
                            )
                        }
                    )
                }
            }

            // 3. Fixed Requirement
            if (fixed.isNotEmpty()) {
                // Fixed rows reuse the same item composable. For FIXED,
                // ValidationRequirementItemContent draws only the check mark and no buttons.
                item {
                    Divider(color = AppTheme.colors.divider)
                }
                items(fixed) { requirement ->
                    ValidationRequirementItem(
                        requirement = requirement,
                        onFix = { id -> onEvent(ValidationUiAction.OnFixRequirement(id)) },
                        onIgnore = { id ->
                            onEvent(
                                ValidationUiAction.OnIgnoreRequirement(
                                    id
                                )
                            )
                        }
                    )
                }
            }
        }
    }
}

/**
 * One requirement row. The preset requirement supplies the text, message, reasons and icon. The
 * wrapper's state picks the background and which trailing buttons appear.
 */
@Composable
fun ValidationRequirementItem(
    requirement: ValidationRequirement,
    onFix: (String) -> Unit,
    onIgnore: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Example: a FIXED row uses the success color at 0.5 alpha, while IGNORED and PENDING rows
    // share the plain surface color, so only fixed rows look different.
    val backgroundColor = when (requirement.state) {
        ValidationActionState.FIXED -> AppTheme.colors.success.copy(alpha = 0.5f)
        ValidationActionState.IGNORED -> AppTheme.colors.surface
        ValidationActionState.PENDING -> AppTheme.colors.surface
    }

    BoxedBox(
        modifier = modifier.heightIn(min = AppTheme.dims.listItemMinHeight),
        alignment = Alignment.CenterStart,
        borderWidth = 0.dp,
        backgroundColor = backgroundColor,
        horizontalPadding = AppTheme.dims.itemPadding,
        verticalPadding = AppTheme.dims.itemPadding
    ) {
        // maxLines is unbounded, so long names and messages wrap instead of being cut off.
        IconListItem(
            text = requirement.requirement.getDisplayName(context),
            subtitle = requirement.requirement.getMessage(context),
            icon = painterResource(id = getRequirementIconRes(requirement.requirement)),
            iconColor = AppTheme.colors.accentTint,
            maxLines = Int.MAX_VALUE,
            boxedContent = {
                if (requirement.requirement.reasons.isNotEmpty()) {
                    // The reasons block is skipped for an empty reasons set, so rows without
                    // reasons add no top padding.
                    ValidationRequirementReasons(
                        reasons = requirement.requirement.reasons,
                        context = context
                    )
                }
            },
            trailingContent = {
                ValidationRequirementItemContent(
                    requirement = requirement,
                    onFix = onFix,
                    onIgnore = onIgnore,
                    modifier = Modifier.defaultMinSize(minWidth = 96.dp)
                )
            }
        )
    }
}


@Composable
fun ValidationRequirementItemContent(
    requirement: ValidationRequirement,
    onFix: (String) -> Unit,
    onIgnore: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // IntrinsicSize.Max sizes the column to its widest child, with at least 96dp. Each button uses
    // fillMaxWidth, so both buttons share that width.
    Column(
        modifier = modifier
            .defaultMinSize(minWidth = 96.dp)
            .width(IntrinsicSize.Max),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // --- Top (Fixed Indicator) ---
        if (requirement.state == ValidationActionState.FIXED) {
            // Shown only for FIXED. The two button conditions below both exclude FIXED, so a fixed
            // row shows only this icon.
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = "Fixed",
                modifier = Modifier.size(24.dp),
                tint = AppTheme.colors.accent
            )
        }
        // --- Bottom Split (Ignore / Fix) ---
        if ((requirement.state == ValidationActionState.PENDING || requirement.state == ValidationActionState.IGNORED)
            && requirement.requirement !is HardwareRequirement
        ) {
            // Allow appears for PENDING or IGNORED rows unless the requirement is a
            // HardwareRequirement. Example: a pending critical permission shows only Allow, and an
            // ignored permission shows only Allow.
            AppButton(
                onClick = {
                    if (requirement.state != ValidationActionState.FIXED) {
                        // The click handler checks the state captured when the row was composed
                        // before it sends the requirement's id to onFix.
                        onFix(requirement.requirementId)
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                colors = activeButtonColors(AppTheme.colors.accent.copy(alpha = 0.1f))
            ) {
                Text(
                    text = stringResource(R.string.allow),
                    style = AppTheme.typography.caption
                )
            }
        }

        // --- Bottom Split (Ignore / Fix) ---
        if (requirement.state == ValidationActionState.PENDING && requirement.requirement.priority != ValidationPriority.CRITICAL) {
            // Hide appears only for PENDING rows whose priority is not CRITICAL. Example: a
            // pending non-critical hardware requirement shows only Hide, and a pending critical
            // hardware requirement shows no buttons at all.
            AppButton(
                onClick = {
                    if (requirement.state == ValidationActionState.PENDING) {
                        // onIgnore gets requirementId, which the screen turns into
                        // OnIgnoreRequirement.
                        onIgnore(requirement.requirementId)
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                colors = errorButtonColors(AppTheme.colors.error.copy(alpha = 0.05f))
            ) {
                Text(
                    text = stringResource(R.string.hide),
                    style = AppTheme.typography.caption
                )
            }
        }
    }
}

@Composable
fun ValidationRequirementReasons(
    reasons: Set<RequirementReason>,
    context: Context,
    modifier: Modifier = Modifier
) {
    // Lists each reason as its own bullet line, 2dp apart, in the set's iteration order, with text
    // from each reason's describe(context).
    Column(
        modifier = modifier
            .padding(top = 4.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        reasons.forEach { reason ->
            Text(
                text = "• ${reason.describe(context)}",
                style = AppTheme.typography.caption,
                color = AppTheme.colors.onSurfaceVariant
            )
        }
    }
}

/**
 * Maps a preset requirement to a drawable id. The outer `when` is a returned expression with no
 * else, so each requirement subtype, and each service type below, must have a branch here.
 */
@Composable
fun getRequirementIconRes(requirement: PresetRequirement): Int {
    return when (requirement) {
        is PermissionRequirement -> {
            // Branches are checked top to bottom and the first match wins. Example: a permission
            // list with both a LOCATION permission and an android.permission.health.* entry gets
            // the location icon.
            when {
                requirement.permissions.any { it.contains("LOCATION") } -> R.drawable.ic_permission_location
                // Health permissions match either by the android.permission.health. prefix or by a
                // HEALTH_CONNECT substring anywhere in the name.
                requirement.permissions.any {
                    it.startsWith("android.permission.health.") ||
                            it.contains("HEALTH_CONNECT")
                } -> R.drawable.ic_heart_pulse

                requirement.permissions.any { it.contains("CAMERA") } -> R.drawable.ic_permission_location
                requirement.permissions.any { it.contains("CONTACTS") } -> R.drawable.ic_permission_location
                requirement.permissions.any { it.contains("STORAGE") } -> R.drawable.ic_permission_location
                requirement.permissions.any {
                    it.contains("MICROPHONE") || it.contains(
                        "RECORD_AUDIO"
                    )
                } -> R.drawable.ic_permission_location

                else -> R.drawable.ic_permission_location
            }
        }

        is ServiceRequirement -> {
            // NOTIFICATION_ACCESS and POST_NOTIFICATIONS share one notification icon, and every
            // other service type has its own icon.
            when (requirement.serviceType) {
                ServiceRequirement.ServiceType.NOTIFICATION_ACCESS -> R.drawable.ic_permission_notification
                ServiceRequirement.ServiceType.KBOOSTER_PLUGIN -> R.drawable.ic_permission_unread
                ServiceRequirement.ServiceType.DRAW_OVERLAYS -> R.drawable.ic_layers
                ServiceRequirement.ServiceType.LIVE_WALLPAPER -> R.drawable.ic_wallpaper
                ServiceRequirement.ServiceType.USAGE_STATS -> R.drawable.ic_chart_donut
                ServiceRequirement.ServiceType.POST_NOTIFICATIONS -> R.drawable.ic_permission_notification
            }
        }

        is HardwareRequirement -> R.drawable.ic_validation_hardware
    }
}

@Preview(name = "Validation UI - Light - Error", uiMode = UI_MODE_NIGHT_NO)
@Composable
fun ValidationUIErrorPreview() {
    // orEmpty turns a null fixture error into an empty string, so the preview still renders the
    // error title with a blank message.
    AppTheme {
        // The error preview shows the error state built from the fixture's error message.
        ValidationUIErrorState(ValidationUiStateFixtures.error.error.orEmpty())
    }
}

@Preview(name = "Validation UI - High Priority & Ignored", uiMode = UI_MODE_NIGHT_YES)
@Preview(name = "Validation UI - High Priority & Ignored", uiMode = UI_MODE_NIGHT_NO)
@Composable
fun ValidationUIHighPriorityAndIgnoredPreview() {
    AppTheme {
        // Passes a no-op trailing lambda as onEvent, so buttons in this preview do nothing. The
        // same is true for the service and hardware previews below.
        ValidationUIMainContent(
            uiState = ValidationUiStateFixtures.highPriority
        ) { }
    }
}

@Preview(name = "Validation UI - Service Access", uiMode = UI_MODE_NIGHT_NO)
@Preview(name = "Validation UI - Service Access", uiMode = UI_MODE_NIGHT_YES)
@Composable
fun ValidationUIServiceAccessPreview() {
    AppTheme {
        ValidationUIMainContent(
            uiState = ValidationUiStateFixtures.service
        ) { }
    }
}

@Preview(name = "Validation UI - Hardware Requirement", uiMode = UI_MODE_NIGHT_YES)
@Preview(name = "Validation UI - Hardware Requirement", uiMode = UI_MODE_NIGHT_NO)
@Composable
fun ValidationUIHardwareRequirementPreview() {
    AppTheme {
        ValidationUIMainContent(
            uiState = ValidationUiStateFixtures.hardware
        ) { }
    }
}

@Preview(name = "Validation UI - Loading", uiMode = UI_MODE_NIGHT_YES)
@Preview(name = "Validation UI - Loading", uiMode = UI_MODE_NIGHT_NO)
@Composable
fun ValidationUILoadingPreview() {
    AppTheme {
        // Renders only the spinner, without the scaffold or top bar, in both light and dark modes.
        ValidationUILoadingState()
    }
}
