/*
 * Fires once: the first check without a stored last_trigger returns true and records the current
 * time in milliseconds, and every later check returns false while that value stays stored.
 */
package org.lansaza.lib.render.flows.triggers.defs

import org.lansaza.lib.render.flows.RenderFlowTaskContext

internal object RenderFlowTriggerOnceCheck :
    (RenderFlowTaskContext) -> Result<Boolean> {

    override fun invoke(
        fc: RenderFlowTaskContext
    ): Result<Boolean> {
        val lastTrigger = fc.state.state["last_trigger"] as? Long
            ?: 0L
        return Result.success(
            if (lastTrigger == 0L) {
                fc.logger.info("Consumed")
                fc.state.state["last_trigger"] = System.currentTimeMillis()
                true
            } else {
                false
            }
        )
    }

}
