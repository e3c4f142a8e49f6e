package org.lansaza.lib.floweditor.ui

import android.content.res.Configuration
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import org.lansaza.lib.render.GlobalVar
import org.lansaza.lib.render.flows.RenderFlow
import org.lansaza.lib.render.flows.RenderFlowTargetDevice
import org.lansaza.lib.render.flows.actions.RenderFlowAction
import org.lansaza.lib.render.flows.actions.RenderFlowActionType
import org.lansaza.lib.render.flows.actions.defs.RenderFlowActionSetGlobal
import org.lansaza.lib.render.flows.triggers.RenderFlowTrigger
import org.lansaza.lib.render.flows.triggers.RenderFlowTriggerType
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.KustomTheme
import resources.R
import sh.calvin.reorderable.rememberReorderableLazyListState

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
