/*
 * Defines the closed set of events the flow editor can receive. Events that carry a payload are
 * data classes, and the rest are singleton objects, so a `when` over a `FlowEditorEvent` can be
 * exhaustive without an else branch.
 */
package org.lansaza.lib.floweditor.ui

import org.lansaza.lib.render.flows.FlowEditorTaskData
import org.lansaza.lib.render.flows.FlowParamValue
import org.lansaza.lib.render.flows.RenderFlow
import org.lansaza.lib.render.flows.RenderFlowTask

sealed class FlowEditorEvent {
    data class OnDeleteTask(val taskId: String) : FlowEditorEvent()
    data class OnEditTask(val task: RenderFlowTask) : FlowEditorEvent()
    /**
     * The new value is passed as a plain string and paired with the parameter id it belongs to.
     */
    data class OnEditTaskParam(val paramId: String, val stringValue: String) : FlowEditorEvent()
    data class OnSelectNewTask(val tasks: Map<String, FlowParamValue>) : FlowEditorEvent()
    data class OnActionMoved(val fromId: String, val toId: String) : FlowEditorEvent()
    data class OnSaveTaskParams(val data: FlowEditorTaskData) : FlowEditorEvent()
    data class OnFlowChanged(val flow: RenderFlow) : FlowEditorEvent()
    /**
     * The dialog state is nullable, so this event can carry null as well as a dialog to show.
     */
    data class OnShowDialog(val dialog: FlowEditorDialogState?) : FlowEditorEvent()
    data class OnCreateTask(val taskTypeString: String) : FlowEditorEvent()
    data class OnCopyToClipboard(val data: String) : FlowEditorEvent()
    object OnCancel : FlowEditorEvent()
    object OnAddTask : FlowEditorEvent()
    object OnDismiss : FlowEditorEvent()
    object OnClearErrors : FlowEditorEvent()
    object OnSave : FlowEditorEvent()
    object OnTest : FlowEditorEvent()
}
