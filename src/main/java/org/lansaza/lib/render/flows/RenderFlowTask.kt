package org.lansaza.lib.render.flows

import org.lansaza.lib.render.flows.params.RenderFlowParamValue

/**
 * A step of a flow, trigger or action: its id, its kind, the stored text of each parameter by id,
 * and the spec of its kind.
 */
interface RenderFlowTask {
    val id: String
    val type: Enum<*>
    val params: Map<String, RenderFlowParamValue>
    val spec: FlowParamValue

    fun run(fc: RenderFlowTaskContext)

    /**
     * Builds a task of one kind; the id and params are kept as given.
     */
    abstract class Builder<T : RenderFlowTask>(
        protected val id: String,
        protected val params: HashMap<String, RenderFlowParamValue>,
    ) {
        abstract fun build(): T
    }
}
