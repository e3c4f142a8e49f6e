/*
 * Bundles optional task specs, task data and play state; every field defaults to null.
 */
package app.flow.editor

import org.lansaza.lib.render.flows.FlowEditorTaskData
import org.lansaza.lib.render.flows.FlowParamValue

data class FlowEditorBottomSheetData(
    val taskSpecs: Map<String, FlowParamValue>? = null,
    val taskData: FlowEditorTaskData? = null,
    val playState: FlowEditorPlayState? = null
)
