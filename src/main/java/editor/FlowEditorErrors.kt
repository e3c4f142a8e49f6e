package editor

import org.lansaza.lib.theme.widgets.UiMessage
import resources.R

/**
 * Messages the flow editor shows when a task cannot be added (FlowEditorViewModel.runAction).
 */
object FlowEditorErrors {
    fun nodeNotFound() = UiMessage(messageRes = R.string.flow_error_node_not_found)

    fun duplicateType() = UiMessage(messageRes = R.string.flow_error_duplicate_type)

    fun noGlobals() = UiMessage(messageRes = R.string.flow_error_no_globals)
}
