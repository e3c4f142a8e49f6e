package org.lansaza.lib.floweditor.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ob_2
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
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
