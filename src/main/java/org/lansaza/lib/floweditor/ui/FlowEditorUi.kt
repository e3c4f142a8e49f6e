package org.lansaza.lib.floweditor.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import app.flow.editor.FlowEditorBottomSheetData
import app.flow.editor.FlowEditorPlayState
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
import flow.params.BaseParam
import flow.params.RenderFlowParamBinding
import org.lansaza.lib.theme.KustomTheme
import org.lansaza.lib.theme.widgets.AppButton
import org.lansaza.lib.theme.widgets.BoxedText
import org.lansaza.lib.theme.widgets.IconTextButton
import org.lansaza.lib.theme.widgets.InputTextField
import org.lansaza.lib.theme.widgets.TextCheckBox
import org.lansaza.lib.theme.widgets.activeButtonColors
import org.lansaza.lib.theme.widgets.errorButtonColors
import org.lansaza.lib.theme.widgets.secondaryButtonColors
import resources.R
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.ScaffoldState
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.ui.unit.dp
import org.lansaza.lib.options.GlobalType
import org.lansaza.lib.render.flows.FlowEditorTaskData
import org.lansaza.lib.render.flows.FlowParamValue
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.widgets.IconListItem
import org.lansaza.lib.theme.widgets.SelectionDialog
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.TopAppBar
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import app.flow.defs.SendFlowAction
import org.lansaza.lib.render.flows.RenderFlow
import org.lansaza.lib.render.flows.RenderFlowTask
import org.lansaza.lib.render.flows.actions.RenderFlowAction
import org.lansaza.lib.render.flows.actions.RenderFlowActionType
import org.lansaza.lib.render.flows.params.RenderFlowParamValue
import org.lansaza.lib.render.flows.triggers.RenderFlowTrigger
import org.lansaza.lib.theme.widgets.AppToolbarButton
import org.lansaza.lib.theme.widgets.BoxedBox
import org.lansaza.lib.theme.widgets.tintedButtonColors
import org.lansaza.lib.theme.widgets.transparentButtonColors
import android.content.res.Configuration
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.collectAsState
import org.lansaza.lib.theme.widgets.ErrorSnackBar
import kotlinx.coroutines.launch

/**
 * Reading value during composition registers a snapshot read, so the calling composable recomposes
 * when the state changes.
 */
private fun currentState(uiState: State<FlowEditorUIState>): FlowEditorUIState = uiState.value

private fun closeEditor(onEvent: (FlowEditorEvent) -> Unit) {
    // Goes through the same event path as the UI, which handleUiEvent routes to
    // viewModel.dismissPending().
    onEvent(FlowEditorEvent.OnDismiss)
}

// Routes each editor UI event to the matching view model action
private fun handleUiEvent(onExitClicked: () -> Unit, viewModel: FlowEditorViewModel, uiEvent: FlowEditorEvent) {
    // OnCancel is the only event handed to the caller's exit callback instead of the view model;
    // OnDismiss goes to viewModel.dismissPending().
    when (uiEvent) {
        is FlowEditorEvent.OnCancel -> onExitClicked()
        is FlowEditorEvent.OnSave -> viewModel.refreshFlows()
        is FlowEditorEvent.OnTest -> viewModel.testFlow()
        is FlowEditorEvent.OnFlowChanged -> viewModel.setFlow(uiEvent.flow)
        is FlowEditorEvent.OnEditTask -> viewModel.selectNode(uiEvent.task.id)
        is FlowEditorEvent.OnCreateTask -> viewModel.runAction(uiEvent.taskTypeString)
        is FlowEditorEvent.OnSelectNewTask -> viewModel.setInputs(uiEvent.tasks)
        is FlowEditorEvent.OnAddTask -> viewModel.setInputs(RenderFlowAction.getDefinitions())
        is FlowEditorEvent.OnDeleteTask -> viewModel.setTask(uiEvent.taskId)
        is FlowEditorEvent.OnActionMoved -> viewModel.moveAction(uiEvent.fromId, uiEvent.toId)
        is FlowEditorEvent.OnEditTaskParam -> viewModel.updateParamValue(
            uiEvent.paramId,
            uiEvent.stringValue
        )

        is FlowEditorEvent.OnDismiss -> viewModel.dismissPending()

        is FlowEditorEvent.OnSaveTaskParams -> viewModel.runTask(
            uiEvent.data
        )

        is FlowEditorEvent.OnShowDialog -> viewModel.setDialog(uiEvent.dialog)
        is FlowEditorEvent.OnCopyToClipboard -> viewModel.copyToClipboard(uiEvent.data)
        is FlowEditorEvent.OnClearErrors -> viewModel.stateFlow.value.errorMessages.forEach { viewModel.removeMessage(it.id) }
    }
}

// Label of the play sheet's dismiss button: "close" once the run has completed, "cancel" otherwise
@Composable
private fun RowScope.CloseActionButtonLabel(uiState: FlowEditorPlayState) {
    Text(
        stringResource(
            if (uiState.completedSeconds != null) {
                R.string.action_close
            } else {
                R.string.action_cancel
            }
        )
    )
}

private fun applyValue(viewModel: FlowEditorViewModel, itemId: Long) {
    viewModel.removeMessage(itemId)
}

// Bottom sheet that edits the parameters of the task currently selected in the flow editor.
@Composable
fun FlowTaskEditorUIBottomSheet(
    uiState: FlowEditorUIState,
    flowUIEventHandler: (FlowEditorEvent) -> Unit,
) {
    val flowState = uiState.bottomSheetData?.taskData
    // One requester is shared by every cron input and by the first visible plain input, and the
    // effect at the end of the sheet requests focus on it.
    val focusRequester = remember { FocusRequester() }
    // Nothing is drawn while no task is being edited, so every line below can rely on a non-null
    // flow state.
    if (flowState != null) {
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(
                    horizontal = KustomTheme.dims.activityHorizontalPadding,
                    vertical = KustomTheme.dims.contentPadding,
                )
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(KustomTheme.dims.contentPadding),
        ) {
            Row {
                Text(
                    text = stringResource(flowState.task.spec.titleResId),
                    modifier = Modifier.padding(bottom = KustomTheme.dims.contentPadding),
                    style = KustomTheme.typography.title,
                )
                // The weighted spacer takes the spare width, which pushes the delete button to the
                // end of the row.
                Spacer(modifier = Modifier.fillMaxWidth().weight(1f))
                IconTextButton(
                    colors = errorButtonColors(),
                    painter = painterResource(R.drawable.ic_action_delete),
                    text = stringResource(R.string.action_delete),
                    // Enabled only while no parameter reports an error
                    enabled = flowState.data.all {
                        it.error.isNullOrBlank()
                    },
                    onClick = { selectFlowAction(flowUIEventHandler, flowState) },
                )
            }
            // Each param decides its own visibility from the current task data. Hidden params are
            // skipped, so the index below counts visible params only.
            flowState.data.filter {
                it.spec.visible(flowState)
            }.forEachIndexed { index, param ->
                when (val paramType = param.spec) {
                    is BaseParam.DocumentFile -> {
                        documentFileParam(
                            data = param,
                            spec = paramType,
                        ) { uri ->
                            emitUriChange(flowUIEventHandler, param, uri)
                        }
                    }
                    is BaseParam.Option<*> -> {
                        optionParam(
                            data = param,
                            spec = paramType,
                        ) { emitStringChange(flowUIEventHandler, param, it) }
                    }
                    is BaseParam.CronString -> {
                        Column(
                            verticalArrangement = Arrangement.spacedBy(KustomTheme.dims.itemPadding),
                        ) {
                            Text(
                                text = stringResource(param.spec.titleResId),
                                color = KustomTheme.colors.textSecondary,
                                style = KustomTheme.typography.label,
                            )
                            // Cron inputs get the shared requester whatever their position; the
                            // next run, as the spec shows it, sits below the field.
                            InputTextField(
                                value = param.value,
                                modifier = Modifier.focusRequester(focusRequester),
                                error = param.error,
                                placeholder = param.output,
                                onValueChange = {
                                    emitTextChange(flowUIEventHandler, param, it)
                                },
                            )
                        }
                    }
                    is BaseParam.Text -> {
                        // Only the first visible param gets the shared requester, so only that
                        // plain input can take the initial focus.
                        textParam(
                            data = param,
                            spec = paramType,
                            focusRequester =
                                focusRequester.takeIf { index == 0 },
                        ) {
                            emitValueChange(flowUIEventHandler, param, it)
                        }
                    }
                    is BaseParam.Switch -> {
                        TextCheckBox(
                            text = stringResource(param.spec.titleResId),
                            modifier = Modifier.fillMaxWidth(),
                            onCheckedChange = {
                                emitBooleanChange(flowUIEventHandler, param, it)
                            },
                            checked = param.value.toBoolean(),
                        )
                    }
                    is BaseParam.GlobalVar -> {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(KustomTheme.dims.itemPadding),
                        ) {
                            Text(
                                text = stringResource(R.string.editor_common_action_global),
                                style = KustomTheme.typography.body,
                            )
                            // Same spacer pattern: it pushes the selector button to the end of the
                            // row.
                            Spacer(modifier = Modifier.fillMaxWidth().weight(1f))
                            BoxedText(
                                text = param.value.ifBlank { stringResource(R.string.action_not_selected) },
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
            if (flowState.data.isEmpty()) {
                Text(
                    text = stringResource(R.string.flow_edit_no_param),
                    modifier = Modifier.padding(vertical = KustomTheme.dims.itemPadding),
                    style = KustomTheme.typography.caption,
                )
            }
            Row(
                modifier = Modifier.padding(top = KustomTheme.dims.itemPadding),
                horizontalArrangement = Arrangement.spacedBy(KustomTheme.dims.itemPadding),
            ) {
                // Always enabled, so the sheet can be left without saving whatever the params
                // report.
                AppButton(
                    colors = activeButtonColors(),
                    modifier = Modifier.weight(0.5f),
                    enabled = true,
                    onClick = { emitCloseEvent(flowUIEventHandler) },
                ) {
                    Text(text = stringResource(R.string.action_cancel))
                }
                // With no params there is nothing to confirm, so only the first button is shown.
                if (flowState.data.isNotEmpty()) {
                    AppButton(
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
                flowState.data.any { it.spec is BaseParam.CronString && it.spec.visible(flowState) } ||
                flowState.data.firstOrNull { it.spec.visible(flowState) }?.spec is BaseParam.Text
            ) {
                // The effect is keyed by the task id. It runs once per opened task, not on every
                // recomposition, and runs again when another task is opened. It runs after
                // composition, so the field holding the requester is already in place.
                LaunchedEffect(key1 = flowState.task.id) {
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
    LaunchedEffect(bottomSheetState, uiState.isBottomSheetVisible) {
        launch {
            // The effect restarts whenever the flag changes, which cancels any show or hide still
            // running from the previous value.
            FlowEditorSuspendAction(uiState, bottomSheetState)
        }
    }

    // The dialog is composed alongside the sheet, not inside it. A null dialog state shows
    // nothing.
    uiState.shownDialog?.let { dialogState ->
        when (dialogState) {
            is FlowEditorDialogState.GlobalVarDialog -> {
                // Each global key is both the label and the value, so the picked value is the key
                // itself.
                SelectionDialog(
                    title = stringResource(R.string.editor_common_action_global),
                    options = dialogState.globals.associate { it.key to it.key },
                    value = dialogState.currentValue,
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
                // type list, and both win over the test-run sheet. The first non-null field
                // decides the content; a sheet with neither shows the test run, whose log may
                // still be empty.
                uiState.bottomSheetData?.taskData != null -> FlowTaskEditorUIBottomSheet(
                    uiState = uiState,
                    flowUIEventHandler = flowUIEventHandler,
                )

                uiState.bottomSheetData?.taskSpecs != null -> FlowTaskPickerUIBottomSheet(
                    uiState = uiState,
                    onTaskSelected = { taskTypeString ->
                        selectTaskType(flowUIEventHandler, taskTypeString)
                    },
                )

                uiState.bottomSheetData != null -> FlowPlayStateUIBottomSheet(
                    uiState.flow,
                    uiState.bottomSheetData.playState ?: FlowEditorPlayState(),
                    flowUIEventHandler,
                )

                else -> {
                    // Gives the empty sheet a minimal height so it can still be measured
                    Box(modifier = Modifier.defaultMinSize(minHeight = 1.dp))
                }
            }
        },
        modifier = Modifier.fillMaxSize().imePadding(),
        sheetState = bottomSheetState,
        sheetShape = AppTheme.shapes.bottomSheetCard,
        sheetBackgroundColor = AppTheme.colors.surface,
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
            .padding(horizontal = AppTheme.dims.contentPadding)
            .fillMaxWidth()
    ) {
        Text(
            text = stringResource(R.string.loader_action_create),
            modifier = Modifier
                .padding(
                    vertical = AppTheme.dims.contentPadding
                ),
            style = AppTheme.typography.title
        )

        // The list follows the map's iteration order. Only the key leaves this sheet, and the spec
        // supplies the title and icon.
        uiState.bottomSheetData?.taskSpecs?.let { taskTypes ->
            taskTypes.forEach { entry ->
                IconListItem(
                    text = stringResource(entry.value.titleResId),
                    icon = painterResource(entry.value.iconResId),
                    onClick = { emitTaskKeySelected(onTaskSelected, entry) }
                )
            }
        }

        Spacer(
            modifier = Modifier.height(AppTheme.dims.contentPadding)
        )
    }
}

/**
 * Opens the global variable selection dialog for the given param, listing all globals except folders.
 */
private fun emitGlobalsEvent(
    onEvent: (FlowEditorEvent) -> Unit,
    state: RenderFlowParamBinding<*>,
    editorState: FlowEditorUIState,
) {
    // The param id is kept in the dialog state so the later selection can be written back to that
    // param. Folders are dropped here, so they never appear as choices.
    onEvent(
        FlowEditorEvent.OnShowDialog(
            FlowEditorDialogState.GlobalVarDialog(
                state.spec.id,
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
        FlowEditorEvent.OnShowDialog(null)
    )
}

/**
 * Reports the key of the picked task type.
 */
private fun emitTaskKeySelected(
    onTaskSelected: (String) -> Unit,
    task: Map.Entry<String, FlowParamValue>
) {
    onTaskSelected(task.key)
}

/**
 * Hands the picked task type on as a new task of that kind.
 */
private fun selectTaskType(
    onEvent: (FlowEditorEvent) -> Unit,
    taskTypeString: String
) {
    onEvent(FlowEditorEvent.OnCreateTask(taskTypeString))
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
        FlowEditorEvent.OnEditTaskParam(
            paramId = (state as FlowEditorDialogState.GlobalVarDialog).paramId,
            stringValue = key
        )
    )
}

/**
 * Forwards the edited task data to the event handler, which stores its params in the flow.
 */
private fun emitFlowEvent(
    onEvent: (FlowEditorEvent) -> Unit,
    flow: FlowEditorTaskData
) {
    onEvent(
        FlowEditorEvent.OnSaveTaskParams(flow)
    )
}

/**
 * Emits a flow changed event when the new name differs from the current one.
 */
internal fun onNameChanged(
    editorState: FlowEditorUIState,
    onEvent: (FlowEditorEvent) -> Unit,
    newName: String
) {
    // No event is emitted when the name is unchanged, so setting the same name twice produces only
    // one event.
    if (editorState.flow.name != newName) {
        onEvent(
            FlowEditorEvent.OnFlowChanged(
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
        FlowEditorEvent.OnDismiss
    )
}

@Composable
internal fun FlowEditorUITaskListEntry(
    task: RenderFlowTask,
    selectedPriority: Boolean,
    dispatchUIEvent: (FlowEditorEvent) -> Unit,
    dragModifier: Modifier,
    description: String,
    modifier: Modifier = Modifier,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The drag handle, carrying the caller's dragModifier, appears only for the selected
        // priority entry; other entries get a fixed spacer in its place so their content does
        // not start flush at the edge.
        if (selectedPriority) {
            Icon(
                modifier = dragModifier.padding(end = KustomTheme.dims.itemPadding),
                painter = painterResource(id = R.drawable.ic_drag),
                contentDescription = "drag",
            )
        } else {
            Spacer(
                modifier = Modifier.size(KustomTheme.dims.itemPadding),
            )
        }
        // The caller's modifier goes on the list item, so it shapes only the content beside the
        // handle.
        IconListItem(
            text = stringResource(task.spec.titleResId),
            icon = painterResource(id = task.spec.iconResId),
            iconModifier = Modifier.rotate(task.spec.iconRotation),
            modifier = modifier.padding(end = KustomTheme.dims.itemPadding),
            subtitle = description,
        )
    }
}

@Composable
internal fun PreviewPlayState(
    playStateFlags: FlowEditorPlayState,
    firstTask: RenderFlowAction,
    secondTask: RenderFlowAction,
) {
    AppTheme {
        // The two actions are added in argument order, so firstTask comes first in the flow.
        val flow = RenderFlow.RenderFlowBuilder("preview")
            .addAction(firstTask)
            .addAction(secondTask)
            .build()
        FlowPlayStateUIBottomSheet(
            flow = flow,
            playState = playStateFlags,
            flowUIEventHandler = PreviewPlayStateEvent,
        )
    }
}

@ExperimentalMaterialApi
@Composable
fun PreviewRenderFlowTask(task: RenderFlowTask) {
    AppTheme {
        val builder = RenderFlow.RenderFlowBuilder("preview")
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
        val sheet = FlowEditorBottomSheetData(taskData = FlowEditorTaskData.create(task, null))
        val state = FlowEditorUIState(flow, bottomSheetData = sheet)
        // The event handler is a no-op because the preview only renders.
        FlowTaskEditorUIBottomSheet(
            uiState = state,
            flowUIEventHandler = PreviewRenderFlowTaskEvent,
        )
    }
}

@Composable
internal fun FlowEditorUITopBar(
    modifier: Modifier = Modifier,
    uiState: FlowEditorUIState,
    dispatchUiEvent: (FlowEditorEvent) -> Unit,
) {
    // Zero elevation and a transparent background drop the bar's shadow and fill, and the wider
    // end padding pulls the save button in from the edge.
    TopAppBar(
        navigationIcon = {
            AppToolbarButton(
                painter = painterResource(id = R.drawable.ic_arrow),
                contentDescription = stringResource(android.R.string.cancel),
                onClick = { dispatchUiEvent(FlowEditorEvent.OnCancel) },
            )
        },
        elevation = 0.dp,
        modifier = modifier.padding(4.dp, 4.dp, 20.dp, 4.dp),
        backgroundColor = Color.Transparent,
        title = {},
        actions = {
            // The save button is disabled with transparent colors while the flow is invalid, so
            // only a valid flow gets the tinted button.
            AppToolbarButton(
                enabled = uiState.flow.isValid(),
                colors = if (uiState.flow.isValid()) {
                    tintedButtonColors()
                } else {
                    transparentButtonColors()
                },
                painter = painterResource(id = R.drawable.ic_check),
                contentDescription = stringResource(R.string.action_save),
                onClick = { dispatchUiEvent(FlowEditorEvent.OnSave) },
            )
        },
    )
}

@ExperimentalMaterialApi
@Preview(name = "Send Data Task Editor", uiMode = UI_MODE_NIGHT_YES)
@Composable
fun PreviewSendDataTaskEditor() {
    val task = RenderFlowAction.RenderFlowActionBuilder(
        RenderFlowActionType.SEND,
        params = hashMapOf(SendFlowAction.modeOption.id to RenderFlowParamValue("kwgt")),
    ).build()
    PreviewRenderFlowTask(task = task)
}

@ExperimentalMaterialApi
@Preview(name = "Task Picker", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun PreviewTaskPicker() {
    AppTheme {
        FlowTaskPickerUIBottomSheet(
            uiState = FlowEditorUIState(bottomSheetData = FlowEditorBottomSheetData(taskSpecs = RenderFlowAction.getDefinitions())),
            onTaskSelected = {},
        )
    }
}

/**
 * Shows the play state of a flow test with a button to close it
 */
@Composable
fun FlowPlayStateUIBottomSheet(
    flow: RenderFlow,
    playState: FlowEditorPlayState,
    flowUIEventHandler: (FlowEditorEvent) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(KustomTheme.dims.itemPadding),
        modifier = Modifier.padding(
            horizontal = KustomTheme.dims.activityHorizontalPadding,
            vertical = KustomTheme.dims.contentPadding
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
                    // Snapshot of the map entries, read by index; rows follow the map's iteration
                    // order.
                    val list = playState.actionStateMap.entries.toList()
                    items(list.size) { index ->
                        FlowEntryListItem(entries = list, flow = flow)(this, index)
                    }
                    // The done row is added after every action row, and only once the run has
                    // completed.
                    playState.completedSeconds?.let {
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
                emitCloseEvent(flowUIEventHandler)
            },
            modifier = Modifier.fillMaxWidth(),
            colors = activeButtonColors(),
        ) {
            // The button label depends on the play state.
            CloseActionButtonLabel(playState)
        }
    }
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
    val state = viewModel.stateFlow.collectAsState()
    FlowEditorUIScaffold(
        currentState(state),
        scaffoldState,
        drawerState
    ) { uiEvent ->
        handleUiEvent(onBackPressed, viewModel, uiEvent)
    }
    // Drop the sheet's data once the sheet has been hidden (swiped away)
    LaunchedEffect(drawerState.currentValue) {
        // The effect also runs on first composition, so with the default Hidden sheet state
        // clearPending() is called once before any sheet has been shown.
        if (drawerState.currentValue == ModalBottomSheetValue.Hidden) {
            viewModel.clearPending()
        }
    }
    // Shares scaffoldState with the scaffold above so the snackbar shows in that scaffold's host.
    ErrorSnackBar(
        currentState(state),
        scaffoldState,
        { applyValue(viewModel, it) }
    )
}
