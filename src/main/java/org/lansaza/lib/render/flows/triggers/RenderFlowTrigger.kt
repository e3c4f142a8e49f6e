/*
 * Defines a serializable flow trigger identified by id, type and string parameters, created only
 * through its Builder. Its behaviour comes from the type's trigger definition: the spec and action
 * are looked up there rather than stored. The companion exposes every trigger type's spec by name.
 */
package org.lansaza.lib.render.flows.triggers

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import org.apache.commons.lang3.RandomStringUtils
import org.lansaza.lib.render.flows.FlowParamValue
import org.lansaza.lib.render.flows.RenderFlowTask
import org.lansaza.lib.render.flows.RenderFlowTaskContext
import org.lansaza.lib.render.flows.params.RenderFlowParamValue

@Serializable
data class RenderFlowTrigger private constructor(
    override val id: String,
    override val type: RenderFlowTriggerType,
    override val params: Map<String, RenderFlowParamValue> = emptyMap(),
) : RenderFlowTask {
    /**
     * Transient, so it is not serialized; after deserialization it is rebuilt from type.
     */
    @Transient
    override val spec: RenderFlowTriggerSpec = type.renderFlowTriggerDef.definition

    @Transient
    val action: FlowTrigger = type.renderFlowTriggerDef.trigger

    override fun run(fc: RenderFlowTaskContext) {
        type.renderFlowTriggerDef.validate(fc)
    }

    /**
     * The default id is "TT" plus six random alphanumeric characters, eight characters in total.
     */
    class Builder(
        private val type: RenderFlowTriggerType,
        id: String = "TT" + RandomStringUtils.randomAlphanumeric(6),
        params: HashMap<String, RenderFlowParamValue> = hashMapOf(),
    ) : RenderFlowTask.Builder<RenderFlowTrigger>(id, params) {
        /**
         * Copies params into a new HashMap, so editing the builder leaves the source trigger's map
         * unchanged.
         */
        constructor(trigger: RenderFlowTrigger) : this(trigger.type, trigger.id, HashMap(trigger.params))

        override fun build(): RenderFlowTrigger = RenderFlowTrigger(id, type, params)
    }

    companion object {
        /**
         * The getter rebuilds the map on each access, keyed by each type's toString.
         */
        val triggerSpecs: Map<String, FlowParamValue>
            get() = RenderFlowTriggerType.values().associate {
                it.toString() to it.renderFlowTriggerDef.definition
            }.toMap()
    }
}
