package org.lansaza.lib.floweditor.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import app.R

import flowstate.FlowPlayState

import resources.stringResource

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
