package org.lansaza.lib.render.flows

import flow.params.RenderFlowParamBinding

/**
 * Data class representing the editable state of a render flow task.
 *
 * Used by the flow editor to manage task parameter data
 * including parameter bindings with their input and output values.
 */
data class FlowEditorTaskData private constructor(
    val task: RenderFlowTask,
    val data: List<RenderFlowParamBinding<*>>
) {

    /**
     * Finds the value of a specific parameter within the task's bindings.
     *
     * @param paramId The unique identifier of the parameter to find.
     * @return The string value of the found parameter binding, or null if not found.
     */
    fun findValue(paramId: String): String? {
        // Returns the value of the first binding whose spec id matches, so if ids repeat, later
        // bindings are never returned here.
        return data.firstOrNull { it.spec.id == paramId }?.value
    }

    /**
     * Returns a new [FlowEditorTaskData] with a single parameter binding replaced.
     *
     * Iterates the existing data list and swaps the binding whose spec id matches
     * the spec id of [data] with [data], leaving all others unchanged.
     *
     * @param data The updated parameter binding to substitute in.
     * @return A new [FlowEditorTaskData] instance with the updated binding.
     */
    fun replaceData(data: RenderFlowParamBinding<*>): FlowEditorTaskData {
        // Every binding with a matching spec id is swapped, not just the first, and list order is
        // kept. If nothing matches, the result holds the same bindings as before.
        return copy(
            task = task,
            data = this.data.map { if(it.spec.id == data.spec.id) data else it }
        )
    }

    companion object Factory {
        /**
         * Factory method to create a [FlowEditorTaskData] instance from a [RenderFlowTask].
         *
         * Iterates all parameter specs defined in the task's spec, normalizing and resolving
         * each spec's raw value into a [RenderFlowParamBinding] for local editing.
         *
         * @param task The [RenderFlowTask] instance to be used for editing.
         * @param context Optional task context used to resolve the parameter values.
         * @return A new [FlowEditorTaskData] instance with parameter bindings populated from the task.
         */
        fun create(task: RenderFlowTask, context: RenderFlowTaskContext?): FlowEditorTaskData {
            // There is one binding per declared spec param, in spec order. Entries in task.params
            // that have no spec are dropped, and a param with no stored entry passes null to
            // formatValue and displayValue.
            val data = task.spec.params.map {
                val input = it.formatValue(task.params[it.id]?.data)
                // Input and output come from the same raw value. Output is resolved against the
                // optional context, which may be null.
                val output = it.displayValue(task.params[it.id]?.data, context)
                RenderFlowParamBinding(
                    spec = it,
                    input = input,
                    output = output,
                    null
                )
            }
            return FlowEditorTaskData(
                task = task,
                data = data
            )
        }
    }
}
