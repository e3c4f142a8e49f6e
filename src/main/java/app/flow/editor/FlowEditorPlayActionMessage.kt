/*
 * Pairs an integer severity with a message text for one task.
 */
package app.flow.editor

data class FlowEditorPlayActionMessage(
    val severity: Int,
    val message: String
)
