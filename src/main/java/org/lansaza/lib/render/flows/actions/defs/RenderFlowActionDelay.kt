/*
 * Pauses a flow run for a set number of seconds, then reports a default success result with CLONE
 * output. The runner gets the duration through the task context's param cache and evaluates it as
 * a formula when the parameter is an expression. It then blocks the calling thread, except in
 * preview mode, where the wait is only logged.
 */
package org.lansaza.lib.render.flows.actions.defs

import org.lansaza.lib.render.flows.actions.RenderFlowActionExecutor
import org.lansaza.lib.render.flows.actions.RenderFlowActionInfo
import org.lansaza.lib.render.flows.actions.RenderFlowActionOutput
import org.lansaza.lib.render.flows.actions.RenderFlowActionResults
import org.lansaza.lib.render.flows.params.RenderFlowParam
import resources.R

object RenderFlowActionDelay : RenderFlowAction {

    /**
     * The converter turns the stored text into an Int with toInt, which throws
     * NumberFormatException for non-numeric text.
     */
    val PARAM_DURATION = RenderFlowParam.Text(
        id = "delay_unit",
        nameRes = R.string.flow_param_duration_seconds,
        defValue = "1",
        mandatory = true,
    ) { it.toInt() }

    override val action: RenderFlowActionInfo = RenderFlowActionInfo(
        nameRes = R.string.flow_action_delay,
        iconRes = R.drawable.ic_pause,
        outputType = RenderFlowActionOutput.CLONE,
        params = listOf(
            PARAM_DURATION,
        )
    )

    override val runner: RenderFlowActionExecutor =
        RenderFlowActionExecutor.create { fc, _ ->
            val param = PARAM_DURATION
            // Reuse the cached value, else convert the stored one and cache it
            var value: Any? = fc.paramCache[param.id] as? String
            if (value == null) {
                value = param.convert(fc.getParamValue(param.id))
                fc.paramCache[param.id] = value
            }
            if (param.isExpression && value is String) {
                val parsed = fc.parseFormula(value, false)
                fc.logger.debug("Parsed '$value' => '$parsed'")
                value = parsed as String
            }
            // Text that is not a whole number becomes 0, so "3" waits 3 seconds while "abc" skips
            // the wait entirely.
            val duration = (value as String).toIntOrNull() ?: 0

            if (duration > 0) {
                if (fc.isPreview) {
                    fc.logger.debug("Waited $duration seconds")
                } else {
                    // The 1000L literal makes the product a Long, so 3 seconds becomes 3000 ms.
                    Thread.sleep(duration * 1000L)
                }
            }
            Result.success(RenderFlowActionResults.Default())
        }

}
