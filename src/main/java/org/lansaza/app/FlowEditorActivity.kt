package org.lansaza.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.google.gson.JsonParser
import org.lansaza.lib.AppLogger
import org.lansaza.lib.editor.EditorContext
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.floweditor.ui.FlowEditorEvent
import org.lansaza.lib.floweditor.ui.FlowEditorViewModel
import org.lansaza.lib.floweditor.ui.FlowEditorViewModelFactory
import org.lansaza.lib.render.FlowsLayerModule
import org.lansaza.lib.render.GlobalVar
import org.lansaza.lib.render.flows.RenderFlow
import org.lansaza.lib.render.flows.RenderFlowTask
import org.lansaza.lib.render.flows.actions.RenderFlowAction
import org.lansaza.lib.render.flows.triggers.RenderFlowTrigger
import org.lansaza.lib.theme.KustomTheme
import org.lansaza.lib.options.Theme
import org.lansaza.lib.theme.widgets.AppButton
import resources.R

/**
 * Host of the flow editor (DIALOG_FLOW_EDITOR, started for a value by the flow preference): the
 * flow comes by id (or as JSON) with the id of the module holding it and the preset's globals; saving hands
 * the edited flow back as the picker result, which the editor stores in the module.
 */
class FlowEditorActivity : ThemedActivity() {
    val viewModel: FlowEditorViewModel by viewModels { FlowEditorViewModelFactory(application) }

    override val analyticsName: String get() = "flow_editor"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The module runs the test; it is the editor's, found by id in the preset being edited.
        val module = intent?.getStringExtra("org.lansaza.extra.MODULE_ID")?.let { id ->
            if (EditorContext.isAvailable()) EditorContext.getInstance(this).getModule(id) as? FlowsLayerModule else null
        }
        // FlowPreference names the flow by its id in that module; FlowPref sends the flow's JSON.
        val flow = intent?.getStringExtra("org.lansaza.extra.FLOW_EDITOR_FLOW")?.let { module?.findFlow(it) ?: RenderFlow.decode(it) }
        if (flow == null) {
            AppLogger.error(getTypeName(), "No flow to edit")
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        if (savedInstanceState == null) {
            viewModel.setFlow(flow)
        }
        viewModel.setLayerModule(module)
        intent.getStringExtra("org.lansaza.extra.GLOBALS")?.let { json ->
            val globals = JsonParser.parseString(json).asJsonObject
            viewModel.setGlobalVars(globals.keySet().mapNotNull { GlobalVar.fromJson(it, globals.getAsJsonObject(it)) })
        }
        // A saved flow (refreshFlows) is the result.
        viewModel.flowEvents.observe(this) { saved ->
            setResult(RESULT_OK, Intent().putExtra("org.lansaza.extra.VALUE_PICKER_RESULT", saved.toJson()))
            finish()
        }
        setContent {
            KustomTheme(currentTheme ?: Theme.DARK_NEW) {
                FlowEditorScreen(viewModel) { onEvent(it) }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // An open sheet or dialog closes first.
        if (!viewModel.dismissPending()) {
            super.onBackPressed()
        }
    }

    fun onEvent(event: FlowEditorEvent) {
        when (event) {
            is FlowEditorEvent.OnDeleteTask -> viewModel.setTask(event.taskId)
            is FlowEditorEvent.OnEditTask -> viewModel.selectNode(event.task.id)
            is FlowEditorEvent.OnEditTaskParam -> viewModel.updateParamValue(event.paramId, event.stringValue)
            is FlowEditorEvent.OnSelectNewTask -> viewModel.setInputs(event.tasks)
            is FlowEditorEvent.OnActionMoved -> viewModel.moveAction(event.fromId, event.toId)
            is FlowEditorEvent.OnSaveTaskParams -> viewModel.runTask(event.data)
            is FlowEditorEvent.OnFlowChanged -> viewModel.setFlow(event.flow)
            is FlowEditorEvent.OnShowDialog -> viewModel.setDialog(event.dialog)
            is FlowEditorEvent.OnCreateTask -> viewModel.runAction(event.taskTypeString)
            is FlowEditorEvent.OnCopyToClipboard -> viewModel.copyToClipboard(event.data)
            FlowEditorEvent.OnCancel -> { setResult(RESULT_CANCELED); finish() }
            FlowEditorEvent.OnAddTask -> viewModel.setInputs(RenderFlowAction.getDefinitions())
            FlowEditorEvent.OnDismiss -> viewModel.dismissPending()
            FlowEditorEvent.OnClearErrors -> viewModel.stateFlow.value.errorMessages.forEach { viewModel.removeMessage(it.id) }
        }
    }
}

/**
 * The flow's triggers and actions (a tap edits one), the kinds to add, the open task's parameters,
 * and the log of a test run.
 */
@Composable
private fun FlowEditorScreen(viewModel: FlowEditorViewModel, onEvent: (FlowEditorEvent) -> Unit) {
    val state by viewModel.stateFlow.collectAsState()
    val sheet = state.bottomSheetData
    LazyColumn(modifier = Modifier.padding(16.dp)) {
        item { Text(state.flow.name, style = KustomTheme.typography.title) }
        item { Text(stringResource(R.string.flow_edit_triggers)) }
        items(state.flow.triggers) { TaskRow(it) { onEvent(FlowEditorEvent.OnEditTask(it)) } }
        item { Text(stringResource(R.string.flow_edit_actions)) }
        items(state.flow.actions) { TaskRow(it) { onEvent(FlowEditorEvent.OnEditTask(it)) } }
        item {
            Row {
                AppButton(onClick = { onEvent(FlowEditorEvent.OnSelectNewTask(RenderFlowTrigger.triggerSpecs)) }) {
                    Text(stringResource(R.string.flow_edit_add_trigger))
                }
                AppButton(onClick = { onEvent(FlowEditorEvent.OnAddTask) }) {
                    Text(stringResource(R.string.flow_edit_add_action))
                }
                AppButton(onClick = { viewModel.testFlow() }) { Text(stringResource(R.string.flow_test)) }
                AppButton(onClick = { viewModel.refreshFlows() }) { Text(stringResource(R.string.action_save)) }
            }
        }
        sheet?.taskSpecs?.let { specs ->
            items(specs.entries.toList()) { (key, spec) ->
                Text(stringResource(spec.titleResId), Modifier.fillMaxWidth().clickable { onEvent(FlowEditorEvent.OnCreateTask(key)) })
            }
        }
        sheet?.taskData?.let { data ->
            items(data.data) { binding ->
                Column {
                    Text(stringResource(binding.spec.titleResId))
                    androidx.compose.material.TextField(binding.input, { onEvent(FlowEditorEvent.OnEditTaskParam(binding.spec.id, it)) })
                    binding.error?.let { Text(it) }
                }
            }
            item {
                Row {
                    AppButton(onClick = { onEvent(FlowEditorEvent.OnSaveTaskParams(data)) }) { Text(stringResource(R.string.action_ok)) }
                    AppButton(onClick = { onEvent(FlowEditorEvent.OnDeleteTask(data.task.id)) }) { Text(stringResource(R.string.action_delete)) }
                }
            }
        }
        sheet?.playState?.let { play ->
            items(play.actionStateMap.entries.toList()) { (taskId, actionState) ->
                Column {
                    state.flow.findTaskById(taskId)?.let { Text("=> ${stringResource(it.spec.titleResId)}") }
                    actionState.messages.forEach { Text(it.message) }
                }
            }
            play.completedSeconds?.let { item { Text("=> ${stringResource(R.string.action_done)} [${it}s]") } }
        }
    }
}

@Composable
private fun TaskRow(task: RenderFlowTask, onClick: () -> Unit) {
    Text(stringResource(task.spec.titleResId), Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp))
}
