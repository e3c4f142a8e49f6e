/*
 * Describes one serializable action step of a render flow. Only its id, type and params are
 * serialized. The spec and executor are looked up from the type's definition when the object is
 * created, and they are marked Transient so they are rebuilt rather than stored. Because the
 * constructor is private, instances come only from RenderFlowActionBuilder, which can also start
 * from an existing action.
 */
package org.lansaza.lib.render.flows.actions

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import org.apache.commons.lang3.RandomStringUtils
import org.lansaza.lib.render.flows.FlowParamValue
import org.lansaza.lib.render.flows.RenderFlowTask
import org.lansaza.lib.render.flows.RenderFlowTaskContext
import org.lansaza.lib.render.flows.params.RenderFlowParamValue

@Serializable
data class RenderFlowAction private constructor(
    override val id: String,
    override val type: RenderFlowActionType,
    override val params: Map<String, RenderFlowParamValue> = mapOf()
) : RenderFlowTask {

    @Transient
    override val spec: RenderFlowActionSpec = type.getRenderFlowActionDef().getAction()

    @Transient
    val executor: ActionExecutor = type.getRenderFlowActionDef().getDefinition()

    override fun run(fc: RenderFlowTaskContext) {
        // Running an action only calls the definition's onPrepare with the context; the executor
        // field is not invoked here.
        type.getRenderFlowActionDef().onPrepare(fc)
    }

    companion object {

        fun getDefinitions(): Map<String, FlowParamValue> {
            // Keys are each enum constant's toString, and every action type contributes exactly
            // one entry.
            return RenderFlowActionType.values()
                .associate { it.toString() to it.getRenderFlowActionDef().getAction() }
                .toMap()
        }

    }

    /**
     * The default id is "TA" followed by six random letters or digits; pass an id to keep an existing one.
     */
    class RenderFlowActionBuilder(
        private val type: RenderFlowActionType,
        id: String = "TA${RandomStringUtils.randomAlphanumeric(6)}",
        params: HashMap<String, RenderFlowParamValue> = hashMapOf()
    ) : RenderFlowTask.Builder<RenderFlowAction>(id, params) {

        /**
         * The params are copied into a new HashMap, so editing the builder leaves the source
         * action's map untouched.
         */
        constructor(action: RenderFlowAction) : this(
            type = action.type,
            id = action.id,
            params = HashMap(action.params)
        )

        override fun build() = RenderFlowAction(
            id,
            type,
            params
        )

    }
}
