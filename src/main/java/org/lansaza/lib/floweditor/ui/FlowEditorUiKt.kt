package org.lansaza.lib.floweditor.ui

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import flowlog.ActionDescriptor
import metadata.AppMetadata
import org.lansaza.lib.render.flows.FlowState
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.widgets.AppButton
import org.lansaza.lib.theme.widgets.InputTextField
import org.lansaza.lib.theme.widgets.defaultColors
import res.R
import android.content.res.Configuration
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarHost
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.ui.tooling.preview.Preview
import org.lansaza.lib.render.flows.actions.RenderFlowAction
import org.lansaza.lib.render.flows.actions.RenderFlowActionType
import org.lansaza.lib.render.flows.triggers.RenderFlowTrigger
import org.lansaza.lib.render.flows.triggers.RenderFlowTriggerType
import org.lansaza.lib.render.flows.triggers.defs.RenderFlowTriggerFormula
import org.lansaza.lib.theme.KustomTheme
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.ui.platform.LocalContext
import org.lansaza.lib.render.GlobalVar
import org.lansaza.lib.render.flows.RenderFlow
import org.lansaza.lib.render.flows.RenderFlowTargetDevice
import org.lansaza.lib.render.flows.actions.defs.RenderFlowActionSetGlobal
import resources.R
import sh.calvin.reorderable.rememberReorderableLazyListState
import android.content.Context
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.remember
import java.util.Locale
import org.lansaza.lib.render.flows.RenderFlowTask
import org.lansaza.lib.theme.widgets.KustomCard
import params.Param
import preview.PreviewActionState
import preview.PreviewParams

@Composable
private fun ActionState(
    action: ActionDescriptor,
    modifier: Modifier = Modifier,
    previewItems: Int = 5,
) {
    Column(
        modifier = modifier,
    ) {
        // Only the first previewItems entries (5 by default) are shown. With no entries, only the
        // optional footer is drawn.
        action.entries().take(previewItems).forEach { log ->
            val isWarning = log.level() > 4
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Level 5 is shown as a warning, level 6 as an error
                Text(
                    text = when (log.level()) {
                        6 -> "E"
                        5 -> "W"
                        else -> "I"
                    },
                    style = AppTheme.typography.body,
                    color = if (isWarning) {
                        // Both W (level 5) and E (level 6) entries take this colour; every level
                        // of 4 or below uses the default colour.
                        AppTheme.colors.infoColor
                    } else {
                        AppTheme.colors.defaultColor
                    },
                )
                // The weight lets the message take the width left after the level letter. Messages
                // longer than 15 lines are cut off with an ellipsis.
                Text(
                    text = log.message(),
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    style = AppTheme.typography.body,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 15,
                    color = AppTheme.colors.primaryColor,
                )
            }
        }
        // The spinner follows the entries and appears only when showFooter() is true.
        if (action.showFooter()) {
            CircularProgressIndicator(
                modifier = Modifier
                    .padding(vertical = 8.dp)
                    .size(12.dp),
                color = AppTheme.colors.accentColor,
                strokeWidth = 2.dp,
            )
        }
    }
}

private fun selectFlowAction(
    onEvent: (FlowEditorEvent) -> Unit,
    action: FlowState,
) {
    // The selection is identified by the entry id, not by the FlowState object.
    onEvent(FlowEditorEvent.SelectAction(action.entry.id))
}

private fun emitUriChange(
    onEvent: (FlowEditorEvent) -> Unit,
    property: AppMetadata,
    value: Uri,
) {
    // The Uri is sent in string form, keyed by the property's flow id like the other field
    // changes.
    onEvent(
        FlowEditorEvent.FieldChanged(
            field = property.flow.id,
            value = value.toString(),
        ),
    )
}

@Composable
private fun AddFirstTaskButton(
    text: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    AppButton(
        onClick = { onClick() },
        colors = defaultColors(),
        modifier = modifier.fillMaxWidth(),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(AppTheme.dimens.itemSpacing),
        ) {
            // The content description is empty because the text beside the icon already labels the
            // button.
            Icon(
                painter = painterResource(R.drawable.ic_add),
                tint = AppTheme.colors.accentColor,
                contentDescription = "",
            )
            Text(
                text = text,
                style = AppTheme.typography.caption,
                color = AppTheme.colors.accentColor,
            )
            // The weighted spacer fills the rest of the full-width button, which keeps the icon
            // and text at its start.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
            )
        }
    }
}

private fun emitStringChange(
    onEvent: (FlowEditorEvent) -> Unit,
    property: AppMetadata,
    value: String,
) {
    onEvent(
        FlowEditorEvent.FieldChanged(
            field = property.flow.id,
            value = value,
        ),
    )
}

private fun emitTextChange(
    onEvent: (FlowEditorEvent) -> Unit,
    property: AppMetadata,
    value: String,
) {
    onEvent(
        FlowEditorEvent.FieldChanged(
            field = property.flow.id,
            value = value,
        ),
    )
}

private fun emitValueChange(
    onEvent: (FlowEditorEvent) -> Unit,
    property: AppMetadata,
    value: String,
) {
    onEvent(
        FlowEditorEvent.FieldChanged(
            field = property.flow.id,
            value = value,
        ),
    )
}

private fun emitBooleanChange(
    onEvent: (FlowEditorEvent) -> Unit,
    property: AppMetadata,
    value: Boolean,
) {
    // The boolean is sent as "true" or "false", since FieldChanged takes a string value.
    onEvent(
        FlowEditorEvent.FieldChanged(
            field = property.flow.id,
            value = value.toString(),
        ),
    )
}

@Composable
private fun GeneralSettings(
    editorState: EditorState,
    modifier: Modifier = Modifier,
    onEvent: (FlowEditorEvent) -> Unit,
) {
    Column(
        modifier = modifier,
    ) {
        InputTextField(
            label = editorState.flow.name,
            singleLine = false,
            error = if (editorState.flow.name.isBlank()) {
                stringResource(R.string.export_edit_title_validate_error)
            } else {
                null
            },
            onValueChanged = { onNameChanged(editorState, onEvent, it) },
        )
    }
}

/**
 * Renders the flow editor with the task picker sheet hidden at first. Every user action reaches
 * the caller only through onEvent, which ignores events by default.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalAnimationApi::class)
@Suppress("ktlint:standard:max-line-length", "ktlint:standard:function-signature")
@Composable
@ExperimentalAnimationApi
fun FlowEditorUIScaffold(
    editorState: EditorState,
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    sheetState: ModalBottomSheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden),
    onEvent: (FlowEditorEvent) -> Unit = {},
) {
    // The picker sheet wraps the whole Scaffold, so when shown it covers the top bar too. A picked
    // task type is only forwarded as an event, and the sheet never hides itself here.
    ModalBottomSheetLayout(
        sheetState = sheetState,
        sheetContent = {
            FlowTaskPickerUIBottomSheet(
                editorState = editorState,
                onTaskTypeSelected = { taskTypeString ->
                    onEvent(FlowEditorEvent.TaskTypeSelected(taskTypeString))
                },
            )
        },
    ) {
        Scaffold(
            scaffoldState = scaffoldState,
            topBar = {
                flowEditorTopBar(
                    modifier = Modifier.windowInsetsPadding(WindowInsets.statusBars),
                    editorState = editorState,
                    onEvent = onEvent,
                )
            },
            snackbarHost = { SnackbarHost(it) },
            content = { padding ->
                Column(
                    modifier =
                        Modifier
                            .windowInsetsPadding(WindowInsets.navigationBars)
                            .padding(padding),
                ) {
                    // Only the general settings get the theme content padding; the flow content
                    // below is laid out edge to edge.
                    generalSettings(
                        editorState = editorState,
                        modifier =
                            Modifier
                                .padding(
                                    horizontal = KustomTheme.dimens.contentPaddingHorizontal,
                                    vertical = KustomTheme.dimens.contentPaddingVertical,
                                ),
                        onEvent = onEvent,
                    )
                    flowEditorContent(
                        editorState = editorState,
                        onEvent = onEvent,
                    )
                }
            },
        )
    }
}

@ExperimentalMaterialApi
@Preview(name = "Empty Task Editor", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun PreviewEmptyTaskEditor() {
    // Previews use a freshly built task with builder defaults and no stored settings.
    val task = RenderFlowTrigger.Builder(RenderFlowTriggerType.T_MANUAL).build()
    previewRenderFlowTask(task)
}

@ExperimentalMaterialApi
@Preview(name = "Cron Task Editor", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun PreviewCronTaskEditor() {
    val task = RenderFlowTrigger.Builder(RenderFlowTriggerType.T_CRON).build()
    previewRenderFlowTask(task)
}

@ExperimentalMaterialApi
@Preview(name = "Empty Task Editor", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun PreviewFormulaTaskEditor() {
    // build() is cast back to RenderFlowTrigger, and it throws ClassCastException if the builder
    // yields any other type.
    val task =
        RenderFlowTrigger
            .Builder(RenderFlowTriggerType.T_FORMULA)
            .setFormula(
                RenderFlowTriggerFormula.Companion.create(),
                "\$df(hh:mm)\$",
            ).build() as RenderFlowTrigger
    previewRenderFlowTask(task)
}

@ExperimentalMaterialApi
@Preview(name = "Document Task Editor", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun PreviewDocumentTaskEditor() {
    val task = RenderFlowAction.Builder(RenderFlowActionType.A_DOCUMENT).build()
    previewRenderFlowTask(task)
}

// Header row: title on the left, optional actions pushed to the right
@Composable
private fun FlowEditorUITaskHeader(
    title: String,
    modifier: Modifier = Modifier,
    actions: (@Composable RowScope.() -> Unit)? = null,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
    ) {
        Text(
            title,
            color = KustomTheme.colors.onSurface,
            style = KustomTheme.typography.subtitle1,
        )
        // The weighted spacer takes whatever width the title leaves, pushing the actions to the
        // row's end. The weight decides its width, not fillMaxWidth.
        Spacer(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .weight(1f),
        )
        // With no actions, the row shows only the title followed by empty space.
        actions?.invoke(this)
    }
}

@ExperimentalMaterialApi
@Composable
private fun FlowEditorUITaskList(state: EditorState, onEvent: (FlowEditorEvent) -> Unit) {
    // The same list state drives both the LazyColumn and the reorder state, so drag positions
    // follow the current scroll.
    val lazyListState = rememberLazyListState()
    // Dragging an action onto another one reports both item keys as a move
    val reorderableLazyListState = rememberReorderableLazyListState(lazyListState) { fromItem, toItem ->
        val fromId = fromItem.key as? String
        val toId = toItem.key as? String
        // Header, trigger and button items get Compose's default keys, which are not Strings.
        // Drags that involve them are dropped here instead of being reported as a move.
        if (fromId != null && toId != null) {
            onEvent(FlowEditorEvent.TaskMoved(fromId, toId))
        }
    }
    LazyColumn(
        modifier = Modifier.padding(horizontal = KustomTheme.spaces.spaceHorizontal),
        state = lazyListState,
    ) {
        // Target Devices
        if (state.showTargetDevice) {
            item {
                // Option values are the enum constants' toString. Selecting one parses it back
                // with valueOf, which throws if toString differs from the constant name.
                flowEditorOption(
                    label = stringResource(R.string.flow_target_device),
                    selectedValue = state.flow.deviceTarget.toString(),
                    options = RenderFlowTargetDevice.entries.associate { option ->
                        option.toString() to option.label(LocalContext.current)
                    },
                    onSelected = { selectedValue ->
                        onEvent(
                            FlowEditorEvent.FlowChanged(
                                state.flow.copy(
                                    deviceTarget = RenderFlowTargetDevice.valueOf(selectedValue)
                                )
                            )
                        )
                    }
                )
            }
        }

        // Triggers
        item {
            // The empty lambda means the triggers header has no extra controls. The actions header
            // below hosts taskListHeader.
            FlowEditorUITaskHeader(stringResource(R.string.flow_edit_triggers)) {}
        }

        val triggers = state.flow.triggerList
        // Triggers have no explicit key, so they are tracked by position and never take part in
        // reordering.
        items(triggers) { trigger ->
            FlowEditorUITrigger(
                trigger = trigger,
                onEdit = { trigger ->
                    onEvent(
                        FlowEditorEvent.EditDialogOpen(
                            FlowEditorDialogState.TriggerDialog(
                                trigger = trigger
                            )
                        )
                    )
                },
                onDelete = { trigger ->
                    onEvent(
                        FlowEditorEvent.TriggerDeleted(
                            trigger
                        )
                    )
                }
            )
        }

        item {
            AddFirstTaskButton(
                title = stringResource(R.string.flow_edit_add_trigger),
                onClick = {
                    onEvent(FlowEditorEvent.TriggerAdded(RenderFlowTrigger.createDefault()))
                },
            )
            Spacer(Modifier.height(KustomTheme.spaces.spaceNormal))
        }

        // Actions
        item {
            FlowEditorUITaskHeader(stringResource(R.string.flow_edit_actions)) {
                taskListHeader(state, onEvent)
            }
            Spacer(Modifier.height(KustomTheme.spaces.spaceNormal))
        }

        val actions = state.flow.actionList
        // Keys are the action ids. The reorder callback receives these keys back and only acts on
        // String keys, so the ids also identify which actions were swapped.
        items(actions, key = { item -> item.id }) { action ->
            FlowEditorUIAction(
                action = action,
                state = reorderableLazyListState,
                onEdit = { action ->
                    onEvent(
                        FlowEditorEvent.EditDialogOpen(
                            FlowEditorDialogState.TaskDialog(
                                action = action
                            )
                        )
                    )
                },
                onDelete = { action ->
                    onEvent(
                        FlowEditorEvent.TaskDeleted(
                            action
                        )
                    )
                }
            )
        }

        item {
            // Events from the add-action item are forwarded unchanged.
            addActionItem { event ->
                onEvent(event)
            }
        }
    }
}


@ExperimentalMaterialApi
@Preview(name = "Dialog Globals", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun PreviewGlobalDialog() {
    // Two globals, so index 1 exists. The dialog below preselects the second one's value.
    val globalMap = listOf(
        GlobalVar.Builder(name = "GlobalA").build(),
        GlobalVar.Builder(name = "GlobalB").build(),
    )
    AppTheme {
        // Renders the full editor with the global-variable dialog already open over an A_GLOBAL
        // action.
        FlowEditorUIScaffold(
            state = EditorState(
                flow = RenderFlow.RenderFlowBuilder(id = "preview")
                    .addTrigger(RenderFlowTrigger.Builder(RenderFlowTriggerType.T_MANUAL).build())
                    .addAction(RenderFlowAction.Builder(RenderFlowActionType.A_GLOBAL).build())
                    .build(),
                globals = globalMap,
                dialogState = FlowEditorDialogState.GlobalVarDialog(
                    actionId = RenderFlowActionSetGlobal.globalParam.id,
                    globalList = globalMap,
                    value = globalMap[1].value,
                )
            ),
            onEvent = {},
        )
    }
}


@ExperimentalMaterialApi
@Preview(name = "Global Task Editor", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun PreviewGlobalTaskEditor() {
    // The global parameter is set to "test", so the task editor shows a filled-in value.
    previewRenderFlowTask(
        RenderFlowAction.Builder(RenderFlowActionType.A_GLOBAL)
            .setParam(RenderFlowActionSetGlobal.globalParam, "test")
            .build()
    )
}

@ExperimentalMaterialApi
@Composable
@Preview(name = "Main UI", uiMode = UI_MODE_NIGHT_YES)
fun PreviewHomeScreen() {
    AppTheme {
        HomeScreenPreviewContent()
    }
}

// Play button shown in the task list header while the flow has actions
@Composable
private fun RowScope.taskListHeader(
    state: EditorState,
    onEvent: (FlowEditorEvent) -> Unit,
) {
    // With no actions there is nothing to play, so the whole header, click target included, is
    // left out.
    if (state.flow.actions.isNotEmpty()) {
        Row(
            modifier =
            Modifier.clickable {
                onEvent(FlowEditorEvent.PlayClick)
            },
            horizontalArrangement = Arrangement.spacedBy(KustomTheme.dimens.spacing),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(id = R.string.flow_test),
                color = KustomTheme.colors.primary,
                style = KustomTheme.typography.label,
            )
            Icon(
                painter = painterResource(id = R.drawable.ic_play),
                contentDescription = "",
                tint = KustomTheme.colors.primary,
            )
        }
    }
}

@ExperimentalMaterialApi
@Composable
@Preview(name = "Main UI No Trigger", uiMode = UI_MODE_NIGHT_YES)
fun PreviewNoTriggerHomeScreen() {
    AppTheme {
        NoTriggerHomeScreenPreviewContent()
    }
}

/**
 * Lazy list key for an action. Ids must be unique within the flow so that item state follows its
 * action when the list is reordered or an item is removed.
 */
private fun actionKey(item: RenderFlowAction): Any = item.id

@ExperimentalMaterialApi
@Composable
@Preview(name = "Main UI No Action", uiMode = UI_MODE_NIGHT_YES)
fun PreviewNoActionHomeScreen() {
    AppTheme {
        NoActionHomeScreenPreviewContent()
    }
}

@ExperimentalMaterialApi
@Composable
private fun taskListEntry(
    task: RenderFlowTask,
    enabled: Boolean,
    onEvent: (FlowEditorEvent) -> Unit,
    modifier: Modifier = Modifier,
    contentModifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Comma separated "name: value" list of the task parameters, first letter capitalized
    val taskLabel =
        remember(task) {
            task.type.params
                .joinToString(", ") {
                    formatParamLabel(context, task, it)
                }
                .replaceFirstChar { it.uppercase(Locale.ROOT) }
        }
    KustomCard(
        modifier =
        Modifier
            .padding(horizontal = KustomTheme.dimens.horizontalPadding)
            .clickable {
                onTaskClick(onEvent, task)
            },
        contentAlignment = Alignment.Companion.o(),
        elevation = 0.dp,
        backgroundColor = KustomTheme.colors.surface,
        borderWidth = 0.dp,
        cornerRadius = 8.dp,
    ) {
        taskEntryContent(enabled, contentModifier, task, modifier, taskLabel)
    }
}

private fun formatParamLabel(
    context: Context,
    task: RenderFlowTask,
    param: Param,
): CharSequence {
    // Each name is lowercased so that the single capital letter added to the joined label is the
    // only one, whatever the casing of the string resource.
    val name = context.getString(param.labelRes).lowercase(Locale.ROOT)
    task.params
    return name + ": " + task.getParamString(param.id, null)
}

@Composable
private fun LazyItemScope.addActionItem(onEvent: (FlowEditorEvent) -> Unit) {
    FlowEditorUIButton(
        stringResource(id = R.string.flow_edit_add_action),
        onClick = { onEvent(FlowEditorEvent.AddAction(RenderFlowAction.Companion.empty())) },
    )
}

@ExperimentalMaterialApi
@Composable
@Preview(name = "Play State", uiMode = UI_MODE_NIGHT_YES)
fun PreviewPlayState() {
    val action1 =
        RenderFlowAction.Builder(
            type = RenderFlowActionType.A_DELAY,
        ).build()
    val action2 =
        RenderFlowAction.Builder(
            type = RenderFlowActionType.A_GLOBAL,
        ).build()

    // Log states are keyed by action id, matching the keys used for the list items. The long
    // multi-line message shows how entries are cut and wrapped.
    val previewState =
        PreviewParams(
            mapOf(
                action1.id to
                        PreviewActionState(false)
                            .log(4, "An info message")
                            .log(4, "Another message")
                            .log(4, "Last message"),
                action2.id to
                        PreviewActionState(true)
                            .log(
                                4,
                                "A very long message\nThat has multiple lines\nAnd as such should be cut\nAt some point this line should also wrap because is veryvery very very vey long, ends here\nYou should not see this",
                            )
                            .log(6, "Error message"),
            ),
        )

    AppTheme {
        PlayStatePreviewContent(action1, action2, previewState)
    }
}
