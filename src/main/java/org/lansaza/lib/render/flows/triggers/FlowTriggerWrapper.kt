package org.lansaza.lib.render.flows.triggers

import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.render.flows.RenderFlowTaskContext

/**
 * Runs the given block, logging any exception and returning it as a failed result.
 */
class FlowTriggerWrapper(
    private val block: (RenderFlowTaskContext) -> Result<Boolean>,
) : FlowTrigger {
    /**
     * Only Exception is caught, so Errors still propagate; an exception becomes a logged warning
     * plus a failed Result instead of a throw.
     */
    override fun execute(flowContext: RenderFlowTaskContext): Result<Boolean> {
        return try {
            block(flowContext)
        } catch (e: Exception) {
            AppLogger.warnWithException(getTypeName(), "Trigger failed", e)
            Result.failure(e)
        }
    }
}
