/*
 * Trigger check that always succeeds with false, so manual triggers never fire through checks.
 */
package org.lansaza.lib.render.flows.triggers.defs

import org.lansaza.lib.render.flows.RenderFlowTaskContext

internal object RenderFlowTriggerManualCheck :
    (RenderFlowTaskContext) -> Result<Boolean> {

    override fun invoke(
        it: RenderFlowTaskContext
    ): Result<Boolean> {
        return Result.success(false)
    }

}
