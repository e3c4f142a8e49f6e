package org.lansaza.lib.render.flows

import org.lansaza.lib.render.flows.actions.RenderFlowAction
import org.lansaza.lib.render.flows.actions.RenderFlowActionType
import org.lansaza.lib.render.flows.params.RenderFlowParamValue
import org.lansaza.lib.render.flows.triggers.RenderFlowTrigger
import org.lansaza.lib.render.flows.triggers.RenderFlowTriggerSpec
import org.lansaza.lib.render.flows.triggers.RenderFlowTriggerType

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

    companion object {
        /**
         * A new task of the kind keyed [type] in the picker's [specs] (RenderFlowTrigger.triggerSpecs
         * or RenderFlowAction.getDefinitions, both keyed by kind name); without them an action kind
         * is looked up first. Null for an unknown kind.
         */
        fun find(type: String?, specs: Map<String, FlowParamValue>? = null): RenderFlowTask? {
            val trigger = RenderFlowTriggerType.entries.find { it.toString() == type }
            val action = RenderFlowActionType.entries.find { it.toString() == type }
            return if (trigger != null && (action == null || specs?.get(type) is RenderFlowTriggerSpec)) {
                RenderFlowTrigger.Builder(trigger).build()
            } else {
                action?.let { RenderFlowAction.RenderFlowActionBuilder(it).build() }
            }
        }
    }
}
