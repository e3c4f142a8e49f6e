/*
 * Immutable map from task id to run state; every update copies the map and returns a new instance.
 */
package app.flow.editor

data class FlowEditorPlayState(
    val actionStateMap: Map<String, FlowEditorPlayActionState> = emptyMap(),
    val completedSeconds: Int? = null
) {
    /**
     * Stops the task but keeps its messages; an unknown id gets a default, non-running entry.
     */
    fun resetTaskState(taskId: String): FlowEditorPlayState {
        val newMap = actionStateMap.toMutableMap()
        newMap[taskId] = newMap[taskId]?.copy(running = false)
            ?: FlowEditorPlayActionState()
        return copy(actionStateMap = newMap)
    }

    fun addTaskMessage(
        taskId: String,
        severity: Int,
        message: String
    ): FlowEditorPlayState {
        val newMap = actionStateMap.toMutableMap()
        // An unknown id first gets an entry with running true, then the message is appended.
        newMap[taskId] = (
                newMap[taskId]
                    ?: FlowEditorPlayActionState(running = true)
                ).addMessage(severity, message)
        return copy(actionStateMap = newMap)
    }
}
