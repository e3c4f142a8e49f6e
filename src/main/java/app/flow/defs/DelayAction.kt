/*
 * Describes a flow action that pauses for a configured number of seconds and then outputs an empty
 * value. The executor calls runDelay, which takes the delay text from context.parsedValues or
 * parses it and caches it there. It then evaluates the text as a formula and converts it to whole
 * seconds.
 */
package app.flow.defs

import flow.params.BaseParam
import org.lansaza.lib.render.flows.RenderFlowTaskContext
import org.lansaza.lib.render.flows.actions.ActionExecutor
import org.lansaza.lib.render.flows.actions.ActionValue
import org.lansaza.lib.render.flows.actions.ParamValue
import org.lansaza.lib.render.flows.actions.RenderFlowActionOutput
import org.lansaza.lib.render.flows.actions.RenderFlowActionSpec
import res.R as AppResources

object DelayAction :
    ActionProvider {

    val delayUnitParam =
        BaseParam.Text(
            id = "delay_unit",
            titleResId = AppResources.string.flow_param_duration_seconds,
            default = "1",
            allowFormula = true
        ) {
            // The trailing lambda converts the text with toInt, which throws NumberFormatException
            // for text such as "1.5" or "abc".
            it.toInt()
        }

    private val delayAction =
        RenderFlowActionSpec(
            titleRes = AppResources.string.flow_action_delay,
            iconRes = AppResources.drawable.ic_pause,
            output = RenderFlowActionOutput.CLONE,
            params =
                listOf(
                    delayUnitParam,
                )
        )

    private val delayDefinition =
        ActionExecutor { context, action ->
            runDelay(context, action)
        }

    override fun getAction() = delayAction

    override fun getDefinition() = delayDefinition

    /**
     * Adds nothing beyond the interface's own onPrepare.
     */
    override fun onPrepare(context: RenderFlowTaskContext) {
        super.onPrepare(context)
    }

    private fun runDelay(
        context: RenderFlowTaskContext,
        action: ParamValue<*>,
    ): Result<ParamValue<*>> {
        // Use the cached value, otherwise resolve it from the settings and cache it
        var value: Any? = context.parsedValues[delayUnitParam.id] as? String
        if (value == null) {
            value = delayUnitParam.parseValue(context.getParamValue(delayUnitParam.id))
            context.parsedValues[delayUnitParam.id] = value
        }
        if (delayUnitParam.allowFormula && value is String) {
            context.logger.debug("Parsing '$value'")
            val parsed = context.evaluate(value, false)
            context.logger.info("Parsed '$value' => '$parsed'")
            value = parsed as String
        }
        // toIntOrNull falls back to 0 for text that is not a whole number, so "abc" or "2.5"
        // produce no wait rather than an exception.
        val seconds = (value as String).toIntOrNull() ?: 0

        // Zero and negative values skip the wait entirely; "3" leads to a 3000 ms sleep.
        if (seconds > 0) {
            // Test contexts only log the wait, so tests do not block.
            if (context.isTestContext) {
                context.logger.debug("Waited $seconds seconds")
            } else {
                // Multiplying by 1000L widens to Long, so large second counts do not overflow Int
                // before sleeping.
                Thread.sleep(seconds * 1000L)
            }
        }
        return Result.success(
            ActionValue.Empty()
        )
    }
}
