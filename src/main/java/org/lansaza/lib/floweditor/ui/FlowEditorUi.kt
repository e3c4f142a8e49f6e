package org.lansaza.lib.floweditor.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import app.R
import flowstate.FlowPlayState
import resources.stringResource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import org.lansaza.lib.extensions.toGlobalName
import org.lansaza.lib.theme.KustomTheme
import org.lansaza.lib.theme.widgets.ActionButton
import org.lansaza.lib.theme.widgets.IconTextButton
import org.lansaza.lib.theme.widgets.SelectorButton
import org.lansaza.lib.theme.widgets.TextCheckBox
import org.lansaza.lib.theme.widgets.TextInputField
import org.lansaza.lib.theme.widgets.dangerButtonColors
import org.lansaza.lib.theme.widgets.primaryButtonColors
import org.lansaza.lib.theme.widgets.secondaryButtonColors
import resources.R
import taskparams.ParamType
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ob_2
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.ScaffoldState
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import flowtask.TaskOptionValue
import kotlinx.coroutines.launch
import org.lansaza.lib.options.GlobalType
import org.lansaza.lib.render.flows.FlowState
import org.lansaza.lib.render.flows.FlowTaskSpec
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.widgets.ListItem
import org.lansaza.lib.theme.widgets.SelectionDialog
import res.R
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.TopAppBar
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import editor.FlowEditorParams
import editor.PlayStateFlags
import org.lansaza.lib.render.flows.RenderFlow
import org.lansaza.lib.render.flows.RenderFlowTask
import org.lansaza.lib.render.flows.actions.RenderFlowAction
import org.lansaza.lib.render.flows.actions.RenderFlowActionType
import org.lansaza.lib.render.flows.triggers.RenderFlowTrigger
import org.lansaza.lib.theme.widgets.AppToolbarButton
import org.lansaza.lib.theme.widgets.BoxedBox
import org.lansaza.lib.theme.widgets.iconListItem
import org.lansaza.lib.theme.widgets.tintedButtonColors
import org.lansaza.lib.theme.widgets.transparentButtonColors
import params.FlowParams
import android.content.res.Configuration
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.collectAsState
import flowplay.PlayState
import org.lansaza.lib.render.flows.actions.defs.FlowActionParams
import org.lansaza.lib.theme.widgets.AppButton
import org.lansaza.lib.theme.widgets.ErrorSnackBar
import org.lansaza.lib.theme.widgets.activeButtonColors

/**
 * Reading value during composition registers a snapshot read, so the calling composable recomposes
 * when the state changes.
 */
private fun currentState(uiState: State<EditorState>): EditorState = uiState.value

private fun closeEditor(onEvent: (FlowEditorEvent) -> Unit) {
    // Goes through the same event path as the UI, which handleUiEvent routes to viewModel.close().
    onEvent(FlowEditorEvent.CloseClick)
}

// Routes each editor UI event to the matching view model action
private fun handleUiEvent(onExitClicked: () -> Unit, viewModel: FlowEditorViewModel, uiEvent: FlowEditorEvent) {
    // CancelClick is the only event handed to the caller's exit callback instead of the view
    // model; CloseClick goes to viewModel.close().
    when (uiEvent) {
        is FlowEditorEvent.CancelClick -> onExitClicked()
        is FlowEditorEvent.SaveClick -> viewModel.save()
        is FlowEditorEvent.BackClick -> viewModel.goBack()
        is FlowEditorEvent.FlowNameChange -> viewModel.setName(uiEvent.name)
        is FlowEditorEvent.TargetChange -> viewModel.setTarget(uiEvent.target)
        is FlowEditorEvent.TaskSelected -> viewModel.selectTask(uiEvent.task.id)
        is FlowEditorEvent.TaskReordered -> viewModel.reorderTask(uiEvent.task)
        is FlowEditorEvent.TaskTypeSelected -> viewModel.addTask(uiEvent.taskType)
        is FlowEditorEvent.TaskAdded -> viewModel.addTaskOfType(uiEvent.task)
        is FlowEditorEvent.TaskRemoved -> viewModel.removeTask(uiEvent.task)
        is FlowEditorEvent.TaskMoved -> viewModel.moveTask(uiEvent.diff)
        is FlowEditorEvent.ActionChanged -> viewModel.updateAction(
            uiEvent.newActionValue,
            uiEvent.action
        )

        is FlowEditorEvent.CloseClick -> viewModel.close()

        is FlowEditorEvent.TaskUpdated -> viewModel.updateTask(
            uiEvent.renderFlowTask,
            uiEvent.taskId
        )
    }
}

// Label of the bottom sheet's dismiss button: "close" once a flow exists, "cancel" otherwise
@Composable
private fun RowScope.CloseActionButtonLabel(uiState: FlowPlayState) {
    Text(
        stringResource(
            if (uiState.flow != null) {
                R.string.action_close
            } else {
                R.string.action_cancel
            }
        )
    )
}

private fun applyValue(viewModel: FlowEditorViewModel, itemId: Long) {
    viewModel.applyValue(itemId)
}

// Bottom sheet that edits the parameters of the task currently selected in the flow editor.
@Composable
fun FlowTaskEditorUIBottomSheet(
    uiState: EditorState,
    flowUIEventHandler: (FlowEditorEvent) -> Unit,
) {
    val flowState = uiState.editingTask()?.flowState()
    // One requester is shared by every labeled input and by the first visible plain input, and the
    // effect at the end of the sheet requests focus on it.
    val focusRequester = remember { FocusRequester() }
    // Nothing is drawn while no task is being edited, so every line below can rely on a non-null
    // flow state.
    if (flowState != null) {
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(
                    horizontal = KustomTheme.dimens.horizontalPadding,
                    vertical = KustomTheme.dimens.contentSpacing,
                )
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(KustomTheme.dimens.contentSpacing),
        ) {
            Row {
                Text(
                    text = stringResource(flowState.spec().info().titleRes()),
                    modifier = Modifier.padding(bottom = KustomTheme.dimens.contentSpacing),
                    style = KustomTheme.typography.title,
                )
                // The weighted spacer takes the spare width, which pushes the delete button to the
                // end of the row.
                Spacer(modifier = Modifier.fillMaxWidth().weight(1f))
                IconTextButton(
                    colors = dangerButtonColors(),
                    painter = painterResource(R.drawable.ic_action_delete),
                    text = stringResource(R.string.action_delete),
                    // Enabled only while no parameter reports an error
                    enabled = flowState.params().all {
                        it.error().isNullOrBlank()
                    },
                    onClick = { selectFlowAction(flowUIEventHandler, flowState) },
                )
            }
            // Each type decides its own visibility from the current flow state. Hidden params are
            // skipped, so the index below counts visible params only.
            flowState.params().filter {
                it.type().visibility()(flowState)
            }.forEachIndexed { index, param ->
                when (val paramType = param.type()) {
                    is ParamType.File -> {
                        documentFileParam(
                            param = param,
                            paramType = paramType,
                        ) { uri ->
                            emitUriChange(flowUIEventHandler, param, uri)
                        }
                    }
                    is ParamType.Option -> {
                        optionParam(
                            param = param,
                            paramType = paramType,
                        ) { emitStringChange(flowUIEventHandler, param, it) }
                    }
                    is ParamType.LabeledInput -> {
                        Column(
                            verticalArrangement = Arrangement.spacedBy(KustomTheme.dimens.itemSpacing),
                        ) {
                            Text(
                                text = stringResource(param.type().labelRes()),
                                color = KustomTheme.colors.secondaryText,
                                style = KustomTheme.typography.label,
                            )
                            // Labeled inputs get the shared requester whatever their position.
                            TextInputField(
                                value = param.value(),
                                modifier = Modifier.focusRequester(focusRequester),
                                error = param.error(),
                                placeholder = param.hint(),
                                onValueChange = {
                                    emitTextChange(flowUIEventHandler, param, it)
                                },
                            )
                        }
                    }
                    is ParamType.Input -> {
                        // Only the first visible param gets the shared requester, so only that
                        // plain input can take the initial focus.
                        textParam(
                            param = param,
                            paramType = paramType,
                            focusRequester =
                                focusRequester.takeIf { index == 0 },
                        ) {
                            emitValueChange(flowUIEventHandler, param, it)
                        }
                    }
                    is ParamType.Toggle -> {
                        TextCheckBox(
                            text = stringResource(param.type().labelRes()),
                            modifier = Modifier.fillMaxWidth(),
                            onValuesChange = {
                                emitBooleanChange(flowUIEventHandler, param, it)
                            },
                            checked = param.value().toBoolean(),
                        )
                    }
                    is ParamType.Global -> {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(KustomTheme.dimens.itemSpacing),
                        ) {
                            Text(
                                text = stringResource(R.string.editor_common_action_global),
                                style = KustomTheme.typography.body,
                            )
                            // Same spacer pattern: it pushes the selector button to the end of the
                            // row.
                            Spacer(modifier = Modifier.fillMaxWidth().weight(1f))
                            SelectorButton(
                                text = param.value().toGlobalName() ?: stringResource(R.string.action_not_selected),
                                onClick = {
                                    emitGlobalsEvent(flowUIEventHandler, param, uiState)
                                },
                            )
                        }
                    }
                }
            }
            // This tests the full param list, not the visible one, so the message appears only for
            // a task with no params at all.
            if (flowState.params().isEmpty()) {
                Text(
                    text = stringResource(R.string.flow_edit_no_param),
                    modifier = Modifier.padding(vertical = KustomTheme.dimens.itemSpacing),
                    style = KustomTheme.typography.caption,
                )
            }
            Row(
                modifier = Modifier.padding(top = KustomTheme.dimens.itemSpacing),
                horizontalArrangement = Arrangement.spacedBy(KustomTheme.dimens.itemSpacing),
            ) {
                // Enabled only while no param reports an error, the same rule as the delete
                // button.
                ActionButton(
                    colors = primaryButtonColors(),
                    modifier = Modifier.weight(0.5f),
                    enabled = flowState.params().all { it.error().isNullOrBlank() },
                    onClick = { emitCloseEvent(flowUIEventHandler) },
                ) {
                    Text(text = stringResource(R.string.action_cancel))
                }
                // With no params there is nothing to confirm, so only the first button is shown.
                if (flowState.params().isNotEmpty()) {
                    ActionButton(
                        colors = secondaryButtonColors(),
                        modifier = Modifier.weight(0.5f),
                        onClick = {
                            emitFlowEvent(flowUIEventHandler, flowState)
                        },
                    ) {
                        Text(text = stringResource(R.string.action_ok))
                    }
                }
            }
            // Focus the first text input when the task is opened
            if (
                flowState.params().any { it.type() is ParamType.LabeledInput } ||
                flowState.params().firstOrNull()?.type() is ParamType.Input
            ) {
                // The effect is keyed by the task spec id. It runs once per opened task, not on
                // every recomposition, and runs again when another task is opened. It runs after
                // composition, so the field holding the requester is already in place.
                LaunchedEffect(key1 = flowState.spec().id) {
                    focusRequester.requestFocus()
                }
            }
        }
    }
}

/**
 * Bottom sheet layout of the flow editor: shows the globals dialog when requested and
 * picks the sheet content from the current editor state.
 */
@ExperimentalMaterialApi
@Composable
fun FlowEditorUIScaffold(
    uiState: FlowEditorUIState,
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    bottomSheetState: ModalBottomSheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden),
    flowUIEventHandler: (FlowEditorEvent) -> Unit,
) {
    // Keeps the sheet in sync with the requested visibility
    LaunchedEffect(bottomSheetState, uiState.showBottomSheet) {
        launch {
            // A null value counts as not shown and hides the sheet. The effect restarts whenever
            // the flag changes, which cancels any show or hide still running from the previous
            // value.
            if (uiState.showBottomSheet == true) bottomSheetState.show() else bottomSheetState.hide()
        }
    }

    // The dialog is composed alongside the sheet, not inside it. A null dialog state shows
    // nothing.
    uiState.dialog?.let { dialogState ->
        when (dialogState) {
            is FlowEditorDialogState.GlobalVarDialog -> {
                // Each global key is both the label and the value, so the picked value is the key
                // itself.
                SelectionDialog(
                    title = stringResource(R.string.editor_common_action_global),
                    options = dialogState.globals.associate { it.key to it.key },
                    value = dialogState.value,
                    onDismiss = { emitNullSelection(flowUIEventHandler) },
                    onValueChanged = { newValue ->
                        emitTaskValueChanged(
                            onEvent = flowUIEventHandler,
                            state = dialogState,
                            key = newValue
                        )
                    }
                )
            }
        }
    }

    ModalBottomSheetLayout(
        sheetContent = {
            when {
                // The branches are checked in order, so a task being edited wins over the task
                // type list, and both win over the flow edit sheet. The first non-null field
                // decides the content.
                uiState.bottomSheet?.task != null -> FlowTaskEditorBottomSheet(
                    uiState = uiState,
                    flowUIEventHandler = flowUIEventHandler,
                )

                uiState.bottomSheet?.taskTypes != null -> FlowTaskPickerUIBottomSheet(
                    uiState = uiState,
                    onTaskSelected = { taskTypeString ->
                        selectTaskType(flowUIEventHandler, taskTypeString)
                    },
                )

                // The smart cast is not repeated here. The non-null flowEdit checked above is
                // passed straight on.
                uiState.bottomSheet?.flowEdit != null -> FlowTaskEditorBottomSheetFlow(
                    uiState.flow,
                    uiState.bottomSheet.flowEdit,
                    flowUIEventHandler,
                )

                else -> {
                    // Gives the empty sheet a minimal height so it can still be measured
                    Box(modifier = Modifier.defaultMinSize(minHeight = 1.dp))
                }
            }
        },
        modifier = ob_2.r(Modifier.fillMaxSize()),
        sheetState = bottomSheetState,
        sheetShape = AppTheme.shapes.bottomSheet,
        sheetBackgroundColor = AppTheme.colors.bottomSheetBackground,
    ) {
        // This is the main editor content, drawn behind the sheet.
        FlowEditorUIContent(scaffoldState, uiState, flowUIEventHandler)
    }
}

/**
 * Lists the available task types and reports the key of the selected one.
 */
@Composable
fun FlowTaskPickerUIBottomSheet(
    uiState: FlowEditorUIState,
    onTaskSelected: (String) -> Unit,
) {
    Column(
        modifier = Modifier
            .padding(horizontal = AppTheme.dimens.contentPadding)
            .fillMaxWidth()
    ) {
        Text(
            text = stringResource(R.string.loader_action_create),
            modifier = Modifier
                .padding(
                    vertical = AppTheme.dimens.titlePadding
                ),
            style = AppTheme.typography.title
        )

        // The list follows the map's iteration order. Only the key leaves this sheet, and the spec
        // supplies the title, icon and alpha.
        uiState.bottomSheet?.taskTypes?.let { taskTypes ->
            taskTypes.forEach { entry ->
                ListItem(
                    title = stringResource(entry.value.title),
                    icon = painterResource(entry.value.icon),
                    modifier = Modifier.alpha(entry.value.alpha),
                    onClick = { emitTaskKeySelected(onTaskSelected, entry) }
                )
            }
        }

        Spacer(
            modifier = Modifier.height(AppTheme.dimens.bottomSpacing)
        )
    }
}

/**
 * Opens the global variable selection dialog for the given option, listing all globals except folders.
 */
private fun emitGlobalsEvent(
    onEvent: (FlowEditorEvent) -> Unit,
    state: TaskOptionValue,
    editorState: FlowEditorUIState,
) {
    // The option id is kept in the dialog state so the later selection can be written back to that
    // option. Folders are dropped here, so they never appear as choices.
    onEvent(
        FlowEditorEvent.GlobalsEvent(
            FlowEditorDialogState.GlobalVarDialog(
                state.option.id,
                editorState.globals
                    .filterNot { it.type == GlobalType.FOLDER },
                state.value,
            )
        )
    )
}

/**
 * Closes the current dialog.
 */
private fun emitNullSelection(
    onEvent: (FlowEditorEvent) -> Unit,
) {
    // A null dialog state clears the open dialog. This is used on dismiss, so no value change is
    // emitted.
    onEvent(
        FlowEditorEvent.GlobalsEvent(null)
    )
}

/**
 * Reports the key of the picked task type.
 */
private fun emitTaskKeySelected(
    onTaskSelected: (String) -> Unit,
    task: Map.Entry<String, FlowTaskSpec>
) {
    onTaskSelected(task.key)
}

/**
 * Emits a task value changed event when a global var is selected.
 */
private fun emitTaskValueChanged(
    onEvent: (FlowEditorEvent) -> Unit,
    state: FlowEditorDialogState,
    key: String
) {
    onEvent(
        FlowEditorEvent.TaskValueChanged(
            updatedKey = (state as FlowEditorDialogState.GlobalVarDialog).id,
            updatedValue = key
        )
    )
}

/**
 * Forwards the given flow state to the event handler.
 */
private fun emitFlowEvent(
    onEvent: (FlowEditorEvent) -> Unit,
    flow: FlowState
) {
    onEvent(
        FlowEditorEvent.FlowEvent(flow)
    )
}

/**
 * Emits a name changed event when the new name differs from the current one.
 */
private fun onNameChanged(
    editorState: FlowEditorUIState,
    onEvent: (FlowEditorEvent) -> Unit,
    newName: String
) {
    // No event is emitted when the name is unchanged, so setting the same name twice produces only
    // one event.
    if (editorState.flow.name != newName) {
        onEvent(
            FlowEditorEvent.NameChanged(
                editorState.flow.copy(name = newName)
            )
        )
    }
}

/**
 * Emits the close event.
 */
private fun emitCloseEvent(onEvent: (FlowEditorEvent) -> Unit) {
    onEvent(
        FlowEditorEvent.CloseEvent
    )
}

@Composable
private fun FlowEditorUITaskListEntry(
    task: RenderFlowTask,
    selectedPriority: Boolean,
    dispatchUIEvent: (FlowEditorEvent) -> Unit,
    dragModifier: Modifier,
    modifier: Modifier = Modifier,
) {
    val description = task.flowTask.description
    BoxedBox(
        onClick = { dispatchUIEvent(FlowEditorEvent.TaskSelected(task)) },
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The drag handle, carrying the caller's dragModifier, appears only for the selected
            // priority entry; other entries get a fixed spacer in its place so their content does
            // not start flush at the edge.
            if (selectedPriority) {
                Icon(
                    modifier = dragModifier.padding(end = KustomTheme.dimens.spacingSmall),
                    painter = painterResource(id = R.drawable.ic_drag),
                    contentDescription = "drag",
                )
            } else {
                Spacer(
                    modifier = Modifier.size(KustomTheme.dimens.spacingNormal),
                )
            }
            // The caller's modifier goes on the list item rather than on the BoxedBox, so it
            // shapes only the content beside the handle.
            iconListItem(
                title = stringResource(task.flowTask.title),
                painter = painterResource(id = task.flowTask.icon),
                iconModifier = Modifier.rotate(task.flowTask.iconRotation),
                iconSpacing = 0.dp,
                modifier = modifier.padding(end = KustomTheme.dimens.spacingNormal),
                description = description,
            )
        }
    }
}

@Composable
private fun PreviewPlayState(
    playStateFlags: PlayStateFlags,
    firstTask: RenderFlowAction,
    secondTask: RenderFlowAction,
) {
    AppTheme {
        // The two actions are added in argument order, so firstTask comes first in the flow.
        val flow = RenderFlow.Builder("preview")
            .addAction(firstTask)
            .addAction(secondTask)
            .build()
        showFlowPlayStateBottomSheet(
            flow = flow,
            value = playStateFlags,
            dispatchUIEvent = { },
        )
    }
}

@ExperimentalMaterialApi
@Composable
fun PreviewRenderFlowTask(task: RenderFlowTask) {
    AppTheme {
        val builder = RenderFlow.Builder("preview")
        // A task that is neither a trigger nor an action is added to neither list, so the preview
        // flow would be built empty.
        when (task) {
            is RenderFlowTrigger -> {
                builder.addTrigger(task)
            }

            is RenderFlowAction -> {
                builder.addAction(task)
            }
        }
        val flow = builder.build()

        // The editor state starts on the previewed task.
        val flowParams = FlowEditorParams(flowState = FlowState.of(task, null))
        val state = EditorState(flow, flowParams = flowParams)
        // The event handler is a no-op because the preview only renders.
        FlowTaskEditorBottomSheet(
            uiState = state,
            flowUIEventHandler = {},
        )
    }
}

@Composable
private fun FlowEditorUITopBar(
    modifier: Modifier = Modifier,
    uiState: EditorState,
    dispatchUiEvent: (FlowEditorEvent) -> Unit,
) {
    // Zero elevation and a transparent background drop the bar's shadow and fill, and the wider
    // end padding pulls the save button in from the edge.
    TopAppBar(
        navigationIcon = {
            AppToolbarButton(
                icon = painterResource(id = R.drawable.ic_arrow),
                contentDescription = stringResource(android.R.string.cancel),
                onClick = { dispatchUiEvent(FlowEditorEvent.CancelClick) },
            )
        },
        elevation = 0.dp,
        modifier = modifier.padding(4.dp, 4.dp, 20.dp, 4.dp),
        backgroundColor = Color.Transparent,
        title = {},
        actions = {
            if (uiState.saveError() == null) {
                // The save button shows only while there is no save error, and it is disabled with
                // transparent colors while the state is invalid, so only a valid flow gets the
                // tinted button.
                AppToolbarButton(
                    enabled = uiState.state().isValid,
                    colors = if (uiState.state().isValid) {
                        tintedButtonColors()
                    } else {
                        transparentButtonColors()
                    },
                    icon = painterResource(id = R.drawable.ic_check),
                    contentDescription = stringResource(R.string.action_save),
                    onClick = { dispatchUiEvent(FlowEditorEvent.SaveClick) },
                )
            }
        },
    )
}

@ExperimentalMaterialApi
@Preview(name = "Send Data Task Editor", uiMode = UI_MODE_NIGHT_YES)
@Composable
fun PreviewSendDataTaskEditor() {
    val task = RenderFlowAction.Builder(RenderFlowActionType.A_SEND_DATA)
        .withParam(FlowParams.targetKey(), "kwgt")
        .build()
    PreviewRenderFlowTask(task = task)
}

@ExperimentalMaterialApi
@Preview(name = "Task Picker", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun PreviewTaskPicker() {
    AppTheme {
        TaskPickerPage(
            items = FLOW_ACTION_ITEMS,
            collapsedCategories = emptyList(),
            onEvent = {},
            onBackPressed = {}
        )
    }
}

/**
 * Shows the play state of a flow test with a button to close it
 */
@Composable
fun FlowPlayStateUIBottomSheet(
    flow: RenderFlow,
    playState: PlayState,
    flowUIEventHandler: (FlowEditorEvent) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(KustomTheme.dimens.itemSpacing),
        modifier = Modifier.padding(
            horizontal = KustomTheme.dimens.paddingHorizontal,
            vertical = KustomTheme.dimens.paddingVertical
        ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(id = R.string.flow_test),
            style = KustomTheme.typography.title,
        )
        BoxedBox(
            content = {
                LazyColumn(
                    modifier = Modifier.fillMaxWidth(),
                    state = rememberLazyListState()
                ) {
                    // Snapshot of the map entries, since items() needs a List; rows follow the
                    // map's iteration order.
                    val list = playState.actionStates.entries.toList()
                    items(list) { entry ->
                        FlowEntryListItem(entry = entry, flow = flow)
                    }
                    // The delay row is added after every action row, and only when a delay is set.
                    playState.delay?.let {
                        item {
                            Text(
                                "=> ${stringResource(id = R.string.action_done)} [${it}s]",
                                style = KustomTheme.typography.body
                            )
                        }
                    }
                }
            }
        )
        AppButton(
            onClick = {
                dispatchCloseEvent(flowUIEventHandler)
            },
            modifier = Modifier.fillMaxWidth(),
            colors = activeButtonColors(),
        ) {
            // The button label depends on the play state; this passes the button's content scope
            // so the label can lay out inside it.
            renderCloseAction(playState, this)
        }
    }
}

/**
 * Render the preview for an empty task editor
 */
@ExperimentalMaterialApi
@Preview(
    name = "Empty Task Editor",
    uiMode = Configuration.UI_MODE_NIGHT_YES
)
/**
 * Only the preview tooling calls this, so it has no callers in code.
 */
@Suppress("unused")
@Composable
fun PreviewWebGetTaskEditor() {
    // Builds a single web get action with a fixed URL so the editor preview has a parameter to
    // show.
    previewRenderFlowTask(
        RenderFlowAction.Builder(
            actionType = RenderFlowActionType.A_WGET,
        ).withParam(FlowActionParams.webGetUrl, "https://test.com")
            .build()
    )
}

@ExperimentalMaterialApi
@Composable
fun FlowEditorUI(
    viewModel: FlowEditorViewModel,
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    drawerState: ModalBottomSheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden),
    onBackPressed: () -> Unit
) {
    // Each new state from the view model recomposes both the scaffold and the error snackbar,
    // which read the same value.
    val state = viewModel.state.collectAsState()
    FlowEditorUIScaffold(
        readState(state),
        scaffoldState,
        drawerState
    ) { uiEvent ->
        handleUiEvent(onBackPressed, viewModel, uiEvent)
    }
    // Close the play state once the sheet has been hidden
    LaunchedEffect(drawerState.currentValue) {
        // The effect also runs on first composition, so with the default Hidden sheet state
        // close() is called once before any sheet has been shown.
        if (drawerState.currentValue == ModalBottomSheetValue.Hidden) {
            viewModel.close()
        }
    }
    // Shares scaffoldState with the scaffold above so the snackbar shows in that scaffold's host.
    ErrorSnackBar(
        readState(state),
        scaffoldState,
        { applyValue(viewModel, it) }
    )
}
