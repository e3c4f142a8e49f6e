package org.lansaza.lib.render.flows.triggers

import org.lansaza.lib.render.flows.RenderFlowTaskContext

/**
 * Tells whether a trigger fires now; a failure counts as not fired.
 */
fun interface FlowTrigger {
    fun execute(flowContext: RenderFlowTaskContext): Result<Boolean>
}
