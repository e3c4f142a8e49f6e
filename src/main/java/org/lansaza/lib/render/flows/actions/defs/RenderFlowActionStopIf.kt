package org.lansaza.lib.render.flows.actions.defs

import androidx.annotation.StringRes
import org.lansaza.lib.render.flows.FlowContext
import org.lansaza.lib.render.flows.actions.ActionResult
import org.lansaza.lib.render.flows.actions.FlowActionDefinition
import org.lansaza.lib.render.flows.actions.FlowActionFactory
import org.lansaza.lib.render.flows.actions.RenderFlowActionOutput
import flowaction.RenderFlowAction2
import flowparam.FlowParam
import resources.AppResources

/**
 * Stops the flow depending on whether the evaluated formula is empty. The input data is ignored.
 */
object RenderFlowActionStopIf : RenderFlowAction2 {

    enum class StopMode constructor(@StringRes val titleResId: Int) {
        EMPTY(AppResources.StringResources.flow_trigger_formula_mode_empty),
        NOT_EMPTY(AppResources.StringResources.flow_trigger_formula_mode_not_empty)
    }

    val modeParam = FlowParam.ChoiceParam(
        id = "mode",
        title = AppResources.StringResources.flow_action_stop_if_mode,
        defaultValue = StopMode.EMPTY.toString(),
        items = StopMode.entries.associate { it.toString() to it.titleResId }
    )

    val formulaParam = FlowParam.StringParam(
        id = "formula",
        title = AppResources.StringResources.action_formula,
        defaultValue = "",
        hint = "$#last > 0$",
        isFormula = true
    )

    override val definition = FlowActionDefinition(
        title = AppResources.StringResources.flow_action_stop_if,
        icon = AppResources.DrawableRes.ic_fork,
        outputMode = RenderFlowActionOutput.TEXT,
        params = listOf(
            modeParam,
            formulaParam,
        ),
        enabled = true,
    )

    override val actionHandler = FlowActionFactory.create { fc, _ ->
        // Param values are evaluated once and then cached in the flow context
        var formula = fc.paramCache[formulaParam.id] as? String
            ?: formulaParam.convertValue(fc.getParamValue(formulaParam.id)).also {
                fc.paramCache[formulaParam.id] = it
            }
        // The parsed text is not cached, so the formula is evaluated again each time the action
        // runs.
        if (formulaParam.isFormula) {
            fc.logger.debug("Parsing '$formula'")
            val parsed = fc.parseFormula(formula, true)
            fc.logger.info("Parsed '$formula' => '$parsed'")
            formula = parsed as String
        }
        val mode = fc.paramCache[modeParam.id] as? String
            ?: modeParam.convertValue(fc.getParamValue(modeParam.id)).also {
                fc.paramCache[modeParam.id] = it
            }
        // A stop is reported as a failure result. EMPTY stops on empty text or text that trims to
        // integer 0. For example, " 0 " stops, but "0.0" does not, since toIntOrNull returns null
        // for it.
        if (mode == StopMode.EMPTY.toString() && (formula.isEmpty() || formula.trim().toIntOrNull() == 0)) {
            return@create Result.failure(Exception("STOP -> mode: $mode, value: $formula"))
        }
        // NOT_EMPTY is the exact complement of EMPTY. Any mode value other than these two never
        // stops the flow.
        if (mode == StopMode.NOT_EMPTY.toString() && formula.isNotEmpty() && formula.trim().toIntOrNull() != 0) {
            return@create Result.failure(Exception("STOP -> mode: $mode, value: $formula"))
        }
        Result.success(ActionResult.Success())
    }

    /**
     * Parses the formula ahead of the run with the second argument false. The result is discarded,
     * and the cache keeps the unparsed text.
     */
    override fun prepare(fc: FlowContext) {
        var formula = fc.paramCache[formulaParam.id] as? String
            ?: formulaParam.convertValue(fc.getParamValue(formulaParam.id)).also {
                fc.paramCache[formulaParam.id] = it
            }
        if (formulaParam.isFormula) {
            fc.logger.debug("Parsing '$formula'")
            val parsed = fc.parseFormula(formula, false)
            fc.logger.info("Parsed '$formula' => '$parsed'")
            formula = parsed as String
        }
    }

}
