package org.lansaza.lib.floweditor.ui

import android.content.res.Configuration.UI_MODE_NIGHT_YES
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import editor.FlowEditorParams
import editor.PlayStateFlags

import org.lansaza.lib.render.flows.FlowState
import org.lansaza.lib.render.flows.RenderFlow
import org.lansaza.lib.render.flows.RenderFlowTask
import org.lansaza.lib.render.flows.actions.RenderFlowAction
import org.lansaza.lib.render.flows.actions.RenderFlowActionType
import org.lansaza.lib.render.flows.triggers.RenderFlowTrigger
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.KustomTheme
import org.lansaza.lib.theme.widgets.AppToolbarButton
import org.lansaza.lib.theme.widgets.BoxedBox
import org.lansaza.lib.theme.widgets.iconListItem
import org.lansaza.lib.theme.widgets.tintedButtonColors
import org.lansaza.lib.theme.widgets.transparentButtonColors

import params.FlowParams

import res.R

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
