/*
 * Immutable per-task run status; adding a message returns a copy and leaves this instance
 * unchanged.
 */
package app.flow.editor

data class FlowEditorPlayActionState(
    val running: Boolean = false,
    val messages: List<FlowEditorPlayActionMessage> = emptyList()
) {
    fun addMessage(
        severity: Int,
        message: String
    ): FlowEditorPlayActionState {
        // Copies the list so the original state's messages stay intact.
        val newMessages = messages.toMutableList()
        newMessages.add(FlowEditorPlayActionMessage(severity, message))
        return copy(messages = newMessages)
    }
}
