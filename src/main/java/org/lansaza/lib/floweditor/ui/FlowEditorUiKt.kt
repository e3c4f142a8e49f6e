/*
 * Builds the flow editor screen in Compose: a scaffold with a top bar, a name field and a lazy
 * list of triggers and actions, plus a compact log view for each action's play state. Flow data
 * arrives as a FlowEditorUIState, and user input leaves only as FlowEditorEvent values passed to
 * an onEvent callback. Parameter edits go through the emit* helpers, which turn each value into a
 * string keyed by the parameter's spec id. Action rows are keyed by action id, and the reorder
 * callback reads those keys back to report moves. The preview functions build sample flows and
 * tasks to render these pieces.
 */
package org.lansaza.lib.floweditor.ui

import android.net.Uri
import android.util.Log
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
import app.flow.editor.FlowEditorPlayActionState
import app.flow.editor.FlowEditorPlayState
import flow.params.ParamSpec
import flow.params.RenderFlowParamBinding
import org.lansaza.lib.render.flows.FlowEditorTaskData
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.widgets.AppButton
import org.lansaza.lib.theme.widgets.InputTextField
import org.lansaza.lib.theme.widgets.activeButtonColors
import android.content.res.Configuration
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarHost
import androidx.compose.ui.tooling.preview.Preview
import org.lansaza.lib.render.flows.actions.RenderFlowAction
import org.lansaza.lib.render.flows.actions.RenderFlowActionType
import org.lansaza.lib.render.flows.triggers.RenderFlowTrigger
import org.lansaza.lib.render.flows.triggers.RenderFlowTriggerType
import org.lansaza.lib.render.flows.triggers.defs.RenderFlowTriggerFormula
import org.lansaza.lib.theme.KustomTheme
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.ui.platform.LocalContext
import org.lansaza.lib.render.GlobalVar
import org.lansaza.lib.render.flows.RenderFlow
import org.lansaza.lib.render.flows.RenderFlowTargetDevice
import org.lansaza.lib.render.flows.actions.defs.RenderFlowActionSetGlobal
import org.lansaza.lib.render.flows.params.RenderFlowParamValue
import resources.R
import sh.calvin.reorderable.rememberReorderableLazyListState
import android.content.Context
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import androidx.compose.foundation.clickable
import androidx.compose.runtime.remember
import java.util.Locale
import org.lansaza.lib.render.flows.RenderFlowTask
import org.lansaza.lib.theme.widgets.BoxedBox

/**
 * Shows the first previewItems log entries of one action as a one-letter tag plus the message,
 * then a spinner while the action runs.
 */
@Composable
internal fun ActionState(
    action: FlowEditorPlayActionState,
    modifier: Modifier = Modifier,
    previewItems: Int = 5,
) {
    Column(
        modifier = modifier,
    ) {
        // take keeps the oldest entries in list order, not the newest; a shorter list is shown
        // whole and previewItems = 0 shows none.
        action.messages.take(previewItems).forEach { log ->
            val isWarning = log.severity > Log.INFO
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Level 5 is shown as a warning, level 6 as an error
                Text(
                    text = when (log.severity) {
                        Log.ERROR -> "E"
                        Log.WARN -> "W"
                        else -> "I"
                    },
                    style = AppTheme.typography.body,
                    color = if (isWarning) {
                        AppTheme.colors.error
                    } else {
                        AppTheme.colors.textSecondary
                    },
                )
                // weight(1f) gives the message all the row width left after the one-letter tag;
                // longer text stops at 15 lines and ends in an ellipsis.
                Text(
                    text = log.message,
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    style = AppTheme.typography.body,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 15,
                    color = AppTheme.colors.textPrimary,
                )
            }
        }
        // The spinner follows the entries and appears only while the action is running.
        if (action.running) {
            CircularProgressIndicator(
                modifier = Modifier
                    .padding(vertical = 8.dp)
                    .size(12.dp),
                color = AppTheme.colors.accent,
                strokeWidth = 2.dp,
            )
        }
    }
}

/**
 * Only turns the task data into a delete event for that task; any removal happens wherever onEvent
 * is handled.
 */
internal fun selectFlowAction(
    onEvent: (FlowEditorEvent) -> Unit,
    action: FlowEditorTaskData,
) {
    // The task is identified by its id, not by the task data object.
    onEvent(FlowEditorEvent.OnDeleteTask(action.task.id))
}

/**
 * The receiver gets the same OnEditTaskParam shape as every other field type, so it cannot tell a
 * Uri edit from a text edit.
 */
internal fun emitUriChange(
    onEvent: (FlowEditorEvent) -> Unit,
    property: RenderFlowParamBinding<*>,
    value: Uri,
) {
    // The Uri is sent in string form, keyed by the param's spec id like the other field
    // changes.
    onEvent(
        FlowEditorEvent.OnEditTaskParam(
            paramId = property.spec.id,
            stringValue = value.toString(),
        ),
    )
}

/**
 * Full-width accent button with an add icon and a label, used for both "add trigger" and "add
 * action".
 */
@Composable
private fun AddFirstTaskButton(
    text: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    AppButton(
        onClick = { onClick() },
        colors = activeButtonColors(),
        modifier = modifier.fillMaxWidth(),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(AppTheme.dims.itemPadding),
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_add),
                tint = AppTheme.colors.accent,
                contentDescription = "",
            )
            Text(
                text = text,
                style = AppTheme.typography.caption,
                color = AppTheme.colors.accent,
            )
            // The weighted spacer takes the leftover width, so the icon and label stay at the
            // start of the full-width button.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
            )
        }
    }
}

/**
 * Passes the string unchanged; it builds the same event as emitTextChange and emitValueChange.
 */
internal fun emitStringChange(
    onEvent: (FlowEditorEvent) -> Unit,
    property: RenderFlowParamBinding<*>,
    value: String,
) {
    onEvent(
        FlowEditorEvent.OnEditTaskParam(
            paramId = property.spec.id,
            stringValue = value,
        ),
    )
}

/**
 * Same event as emitStringChange: the text goes out unchanged under the parameter's spec id.
 */
internal fun emitTextChange(
    onEvent: (FlowEditorEvent) -> Unit,
    property: RenderFlowParamBinding<*>,
    value: String,
) {
    onEvent(
        FlowEditorEvent.OnEditTaskParam(
            paramId = property.spec.id,
            stringValue = value,
        ),
    )
}

/**
 * Same event as emitStringChange; no conversion or validation is done before dispatch.
 */
internal fun emitValueChange(
    onEvent: (FlowEditorEvent) -> Unit,
    property: RenderFlowParamBinding<*>,
    value: String,
) {
    onEvent(
        FlowEditorEvent.OnEditTaskParam(
            paramId = property.spec.id,
            stringValue = value,
        ),
    )
}

internal fun emitBooleanChange(
    onEvent: (FlowEditorEvent) -> Unit,
    property: RenderFlowParamBinding<*>,
    value: Boolean,
) {
    // The boolean is sent as "true" or "false", since OnEditTaskParam takes a string value.
    onEvent(
        FlowEditorEvent.OnEditTaskParam(
            paramId = property.spec.id,
            stringValue = value.toString(),
        ),
    )
}

/**
 * Opening a task for editing sends the whole task object, while deletion in selectFlowAction sends
 * only the id.
 */
private fun onTaskClick(
    onEvent: (FlowEditorEvent) -> Unit,
    task: RenderFlowTask,
) {
    onEvent(FlowEditorEvent.OnEditTask(task))
}

/**
 * Holds the flow's name field; a name that is empty or only whitespace shows the validation error
 * under it.
 */
@Composable
private fun GeneralSettings(
    editorState: FlowEditorUIState,
    modifier: Modifier = Modifier,
    onEvent: (FlowEditorEvent) -> Unit,
) {
    Column(
        modifier = modifier,
    ) {
        // The field shows editorState.flow.name, so each keystroke goes to onNameChanged and the
        // text on screen follows the state passed back in.
        InputTextField(
            value = editorState.flow.name,
            maxLines = Int.MAX_VALUE,
            error = if (editorState.flow.name.isBlank()) {
                stringResource(R.string.export_edit_title_validate_error)
            } else {
                null
            },
            onValueChange = { onNameChanged(editorState, onEvent, it) },
        )
    }
}

/**
 * The editor screen behind the sheet: the top bar, the flow's name and its task list. Every user
 * action reaches the caller only through onEvent.
 */
@OptIn(ExperimentalMaterialApi::class)
@Suppress("ktlint:standard:max-line-length", "ktlint:standard:function-signature")
@Composable
fun FlowEditorUIContent(
    scaffoldState: ScaffoldState,
    editorState: FlowEditorUIState,
    onEvent: (FlowEditorEvent) -> Unit = {},
) {
    // The top bar pads itself for the status bar, and the body pads for the navigation bar first
    // and then for the scaffold's own insets, so neither sits under the system bars.
    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            FlowEditorUITopBar(
                modifier = Modifier.windowInsetsPadding(WindowInsets.statusBars),
                uiState = editorState,
                dispatchUiEvent = onEvent,
            )
        },
        snackbarHost = { SnackbarHost(it, snackbar = FlowEditorComposables.snackbarLambda) },
        content = { padding ->
            Column(
                modifier =
                    Modifier
                        .windowInsetsPadding(WindowInsets.navigationBars)
                        .padding(padding),
            ) {
                // The name field sits above the list and is not part of the LazyColumn, so it
                // stays in place while the tasks scroll.
                GeneralSettings(
                    editorState = editorState,
                    modifier =
                        Modifier
                            .padding(
                                horizontal = KustomTheme.dims.activityHorizontalPadding,
                                vertical = KustomTheme.dims.itemPadding,
                            ),
                    onEvent = onEvent,
                )
                // Triggers, actions and the add buttons are all items of this single LazyColumn.
                FlowEditorUITaskList(
                    state = editorState,
                    onEvent = onEvent,
                )
            }
        },
    )
}

@ExperimentalMaterialApi
@Preview(name = "Empty Task Editor", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun PreviewEmptyTaskEditor() {
    // Built with the builder's default params, so the editor shows an unconfigured manual trigger.
    val task = RenderFlowTrigger.Builder(RenderFlowTriggerType.MANUAL).build()
    PreviewRenderFlowTask(task)
}

@ExperimentalMaterialApi
@Preview(name = "Cron Task Editor", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun PreviewCronTaskEditor() {
    val task = RenderFlowTrigger.Builder(RenderFlowTriggerType.CRON).build()
    PreviewRenderFlowTask(task)
}

@ExperimentalMaterialApi
@Preview(name = "Empty Task Editor", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun PreviewFormulaTaskEditor() {
    // The backslashes keep the dollar signs literal, so the formula text reaches the param value
    // instead of being read as a Kotlin string template.
    val task =
        RenderFlowTrigger
            .Builder(
                RenderFlowTriggerType.FORMULA,
                params = hashMapOf(RenderFlowTriggerFormula.formulaSetting.id to RenderFlowParamValue("\$df(hh:mm)\$")),
            ).build()
    PreviewRenderFlowTask(task)
}

@ExperimentalMaterialApi
@Preview(name = "Document Task Editor", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun PreviewDocumentTaskEditor() {
    val task = RenderFlowAction.RenderFlowActionBuilder(RenderFlowActionType.DOCUMENT).build()
    PreviewRenderFlowTask(task)
}

// Header row: title on the left, optional actions pushed to the right
@Composable
internal fun FlowEditorUITaskHeader(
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
            style = KustomTheme.typography.subtitle,
        )
        // The weighted spacer pushes any actions to the right end of the header row.
        Spacer(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .weight(1f),
        )
        // actions runs in this RowScope, so it can use row modifiers; when it is null, nothing
        // follows the spacer.
        actions?.invoke(this)
    }
}

/**
 * Lays out, in order: an optional target-device picker, the trigger header, trigger rows, an
 * add-trigger button, the action header with its test button, action rows and an add-action
 * button.
 */
@Composable
private fun FlowEditorUITaskList(state: FlowEditorUIState, onEvent: (FlowEditorEvent) -> Unit) {
    val lazyListState = rememberLazyListState()
    // Dragging an action onto another one reports both item keys as a move
    val reorderableLazyListState = rememberReorderableLazyListState(lazyListState) { fromItem, toItem ->
        val fromId = fromItem.key as? String
        val toId = toItem.key as? String
        if (fromId != null && toId != null) {
            onEvent(FlowEditorEvent.OnActionMoved(fromId, toId))
        }
    }
    LazyColumn(
        modifier = Modifier.padding(horizontal = KustomTheme.dims.activityHorizontalPadding),
        state = lazyListState,
    ) {
        // Target Devices
        if (state.showTarget) {
            // Options are keyed by each target's toString(), and the chosen key is mapped back
            // with valueOf, which matches by enum name, so this round trip needs toString to
            // return the constant's name.
            item {
                flowEditorOption(
                    title = stringResource(R.string.flow_target_device),
                    currentEntry = state.flow.target.toString(),
                    entries = RenderFlowTargetDevice.entries.associate { option ->
                        option.toString() to option.label(LocalContext.current)
                    },
                    onValueChanged = { selectedValue ->
                        onEvent(
                            FlowEditorEvent.OnFlowChanged(
                                state.flow.copy(
                                    target = RenderFlowTargetDevice.valueOf(selectedValue)
                                )
                            )
                        )
                    }
                )
            }
        }

        // Triggers
        item {
            FlowEditorUITaskHeader(stringResource(R.string.flow_edit_triggers)) {}
        }

        // Trigger rows get no explicit key, so Compose tracks them by position; TriggerListItem
        // returns item content that is then called with this LazyItemScope and the index.
        val triggers = state.flow.triggers
        items(triggers.size) { index ->
            TriggerListItem(triggers = triggers, onEvent = onEvent)(this, index)
        }

        // New triggers go through OnSelectNewTask with the trigger specs, whereas new actions go
        // through OnAddTask below.
        item {
            AddFirstTaskButton(
                text = stringResource(R.string.flow_edit_add_trigger),
                onClick = {
                    onEvent(FlowEditorEvent.OnSelectNewTask(RenderFlowTrigger.triggerSpecs))
                },
            )
            // The spacer shares the button's item, so the gap before the actions header scrolls
            // with the button.
            Spacer(Modifier.height(KustomTheme.dims.itemPadding))
        }

        // Actions
        item {
            // The trailing lambda puts the test button into the header row; taskListHeader draws
            // nothing while the flow has no actions.
            FlowEditorUITaskHeader(stringResource(R.string.flow_edit_actions)) {
                taskListHeader(state, onEvent)
            }
            Spacer(Modifier.height(KustomTheme.dims.itemPadding))
        }

        val actions = state.flow.actions
        // Each action row is keyed by its id through actionKey; LazyColumn needs these keys to be
        // unique, and the reorder state finds rows by them during a drag.
        items(actions.size, key = { index -> actionKey(actions[index]) }) { index ->
            ActionListItem(
                actions = actions,
                reorderState = reorderableLazyListState,
                onEvent = onEvent,
            )(this, index)
        }

        item {
            // Forwards the event unchanged, so adding an action reaches the caller as OnAddTask.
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
    // Two globals, so index 1 exists. The dialog below preselects the second one.
    val globalMap = listOf(
        GlobalVar.Builder("GlobalA").build(),
        GlobalVar.Builder("GlobalB").build(),
    )
    AppTheme {
        // Renders the full editor with the global-variable dialog already open over a SET_GLOBAL
        // action.
        FlowEditorUIScaffold(
            uiState = FlowEditorUIState(
                flow = RenderFlow.RenderFlowBuilder("preview")
                    .addTrigger(RenderFlowTrigger.Builder(RenderFlowTriggerType.MANUAL).build())
                    .addAction(RenderFlowAction.RenderFlowActionBuilder(RenderFlowActionType.SET_GLOBAL).build())
                    .build(),
                globals = globalMap,
                shownDialog = FlowEditorDialogState.GlobalVarDialog(
                    paramId = RenderFlowActionSetGlobal.globalParam.id,
                    globals = globalMap,
                    currentValue = globalMap[1].key,
                )
            ),
            flowUIEventHandler = PreviewGlobalDialogEvent,
        )
    }
}


@ExperimentalMaterialApi
@Preview(name = "Global Task Editor", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun PreviewGlobalTaskEditor() {
    // The global parameter is preset to "test", a value that matches no GlobalVar built in this
    // file.
    PreviewRenderFlowTask(
        RenderFlowAction.RenderFlowActionBuilder(
            RenderFlowActionType.SET_GLOBAL,
            params = hashMapOf(RenderFlowActionSetGlobal.globalParam.id to RenderFlowParamValue("test")),
        ).build()
    )
}

@ExperimentalMaterialApi
@Composable
@Preview(name = "Main UI", uiMode = UI_MODE_NIGHT_YES)
fun PreviewHomeScreen() {
    AppTheme {
        FlowEditorComposables.previewCronLambda()
    }
}

// Play button shown in the task list header while the flow has actions
@Composable
private fun RowScope.taskListHeader(
    state: FlowEditorUIState,
    onEvent: (FlowEditorEvent) -> Unit,
) {
    // When the flow has no actions, nothing is emitted, so the header shows only its title.
    if (state.flow.actions.isNotEmpty()) {
        Row(
            modifier =
            Modifier.clickable {
                onEvent(FlowEditorEvent.OnTest)
            },
            horizontalArrangement = Arrangement.spacedBy(KustomTheme.dims.itemPadding),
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
        FlowEditorComposables.previewGlobalsLambda()
    }
}

/**
 * Supplies the LazyColumn key for an action row; the reorder callback casts these keys back to
 * String.
 */
private fun actionKey(item: RenderFlowAction): Any = item.id

@ExperimentalMaterialApi
@Composable
@Preview(name = "Main UI No Action", uiMode = UI_MODE_NIGHT_YES)
fun PreviewNoActionHomeScreen() {
    AppTheme {
        FlowEditorComposables.previewTriggerLambda()
    }
}

/**
 * Shows one task as a tappable box whose description lists its parameters; a tap sends OnEditTask
 * for that task.
 */
@Composable
internal fun taskListEntry(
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
            task.spec.params
                .joinToString(", ") {
                    formatParamLabel(context, task, it)
                }
                .replaceFirstChar { it.uppercase(Locale.ROOT) }
        }
    // The click handler is on the outer box, while modifier and contentModifier go to the inner
    // entry, the latter as its dragModifier.
    BoxedBox(
        modifier =
        Modifier
            .padding(horizontal = KustomTheme.dims.itemPadding)
            .clickable {
                onTaskClick(onEvent, task)
            },
        alignment = Alignment.CenterStart,
        backgroundColor = KustomTheme.colors.surface,
        borderWidth = 0.dp,
    ) {
        // The enabled argument reaches the entry as selectedPriority.
        FlowEditorUITaskListEntry(
            task = task,
            selectedPriority = enabled,
            dispatchUIEvent = onEvent,
            dragModifier = contentModifier,
            description = taskLabel,
            modifier = modifier,
        )
    }
}

/**
 * Builds one "name: value" fragment, for example title "Duration" with a display value of 5s gives
 * "duration: 5s".
 */
private fun formatParamLabel(
    context: Context,
    task: RenderFlowTask,
    param: ParamSpec<*>,
): CharSequence {
    // Locale.ROOT lowercasing keeps the result the same whatever the device locale.
    val name = context.getString(param.titleResId).lowercase(Locale.ROOT)
    // A parameter missing from task.params passes null data to displayValue rather than being
    // skipped.
    return name + ": " + param.displayValue(task.params[param.id]?.data, null)
}

@Composable
private fun LazyItemScope.addActionItem(onEvent: (FlowEditorEvent) -> Unit) {
    // Same button style as the add-trigger button, but it sends OnAddTask with no spec list.
    AddFirstTaskButton(
        stringResource(id = R.string.flow_edit_add_action),
        onClick = { onEvent(FlowEditorEvent.OnAddTask) },
    )
}

@ExperimentalMaterialApi
@Composable
@Preview(name = "Play State", uiMode = UI_MODE_NIGHT_YES)
fun PreviewPlayState() {
    // Two actions with default params, used only as ids for the play-state map.
    val action1 =
        RenderFlowAction.RenderFlowActionBuilder(
            RenderFlowActionType.DELAY,
        ).build()
    val action2 =
        RenderFlowAction.RenderFlowActionBuilder(
            RenderFlowActionType.SET_GLOBAL,
        ).build()

    // action2's state is built with true and has an ERROR entry, so its list shows an E tag in the
    // error colour; both lists have fewer than the default five entries, so every message is
    // shown.
    val previewState =
        FlowEditorPlayState(
            mapOf(
                action1.id to
                        FlowEditorPlayActionState(false)
                            .addMessage(Log.INFO, "An info message")
                            .addMessage(Log.INFO, "Another message")
                            .addMessage(Log.INFO, "Last message"),
                action2.id to
                        FlowEditorPlayActionState(true)
                            .addMessage(
                                Log.INFO,
                                "A very long message\nThat has multiple lines\nAnd as such should be cut\nAt some point this line should also wrap because is veryvery very very vey long, ends here\nYou should not see this",
                            )
                            .addMessage(Log.ERROR, "Error message"),
            ),
        )

    AppTheme {
        PreviewPlayState(previewState, action1, action2)
    }
}
