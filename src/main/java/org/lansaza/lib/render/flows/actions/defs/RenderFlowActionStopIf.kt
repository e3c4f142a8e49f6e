/*
 * Evaluates a formula and ends the flow by returning a failure result when the outcome matches the
 * chosen mode. Otherwise it succeeds with an empty value and ignores its input. onPrepare fills
 * the parsedValues cache with the formula text, and the executor reuses that cached text before
 * evaluating it.
 */
package org.lansaza.lib.render.flows.actions.defs

import androidx.annotation.StringRes
import app.flow.defs.ActionProvider
import flow.params.BaseParam
import org.lansaza.lib.render.flows.RenderFlowTaskContext
import org.lansaza.lib.render.flows.actions.ActionExecutor
import org.lansaza.lib.render.flows.actions.ActionValue
import org.lansaza.lib.render.flows.actions.RenderFlowActionOutput
import org.lansaza.lib.render.flows.actions.RenderFlowActionSpec
import resources.R

object RenderFlowActionStopIf : ActionProvider {

    enum class StopMode constructor(@StringRes val titleResId: Int) {
        EMPTY(R.string.flow_trigger_formula_mode_empty),
        NOT_EMPTY(R.string.flow_trigger_formula_mode_not_empty)
    }

    /**
     * Option keys are the StopMode names, and the handler compares them as strings. A stored value
     * matching neither name never stops the flow.
     */
    val modeParam = BaseParam.Option(
        id = "mode",
        titleResId = R.string.flow_action_stop_if_mode,
        default = StopMode.EMPTY.toString(),
        entries = StopMode.entries.associate { it.toString() to it.titleResId }
    )

    val formulaParam = BaseParam.Text(
        id = "formula",
        titleResId = R.string.action_formula,
        default = "",
        hint = "$#last > 0$",
        allowFormula = true
    )

    private val definition = RenderFlowActionSpec(
        titleRes = R.string.flow_action_stop_if,
        iconRes = R.drawable.ic_fork,
        output = RenderFlowActionOutput.TEXT,
        params = listOf(
            modeParam,
            formulaParam,
        ),
    )

    override fun getAction() = definition

    override fun getDefinition() = actionHandler

    private val actionHandler = ActionExecutor { fc, _ ->
        // Param values are evaluated once and then cached in the flow context
        var formula = fc.parsedValues[formulaParam.id] as? String
            ?: formulaParam.parseValue(fc.getParamValue(formulaParam.id)).also {
                fc.parsedValues[formulaParam.id] = it
            }
        if (formulaParam.allowFormula) {
            fc.logger.debug("Parsing '$formula'")
            // The handler passes true as the second argument, whereas onPrepare passes false.
            val parsed = fc.evaluate(formula, true)
            fc.logger.info("Parsed '$formula' => '$parsed'")
            formula = parsed
        }
        val mode = fc.parsedValues[modeParam.id] as? String
            ?: modeParam.parseValue(fc.getParamValue(modeParam.id)).also {
                fc.parsedValues[modeParam.id] = it
            }
        // EMPTY stops on an empty result or one that trims to integer zero, so " 0 " stops. "abc"
        // and a string of only spaces do not stop, because toIntOrNull gives null for them.
        if (mode == StopMode.EMPTY.toString() && (formula.isEmpty() || formula.trim().toIntOrNull() == 0)) {
            return@ActionExecutor Result.failure(Exception("STOP -> mode: $mode, value: $formula"))
        }
        // NOT_EMPTY stops exactly where EMPTY would not: any non-empty result that is not integer
        // zero, including non-numeric text and spaces only.
        if (mode == StopMode.NOT_EMPTY.toString() && formula.isNotEmpty() && formula.trim().toIntOrNull() != 0) {
            return@ActionExecutor Result.failure(Exception("STOP -> mode: $mode, value: $formula"))
        }
        Result.success(ActionValue.Empty())
    }

    /**
     * Caches the formula's parsed text under its id and logs a trial evaluation; the evaluated
     * value is not kept.
     */
    override fun onPrepare(fc: RenderFlowTaskContext) {
        var formula = fc.parsedValues[formulaParam.id] as? String
            ?: formulaParam.parseValue(fc.getParamValue(formulaParam.id)).also {
                fc.parsedValues[formulaParam.id] = it
            }
        if (formulaParam.allowFormula) {
            fc.logger.debug("Parsing '$formula'")
            val parsed = fc.evaluate(formula, false)
            fc.logger.info("Parsed '$formula' => '$parsed'")
            formula = parsed
        }
    }

}
