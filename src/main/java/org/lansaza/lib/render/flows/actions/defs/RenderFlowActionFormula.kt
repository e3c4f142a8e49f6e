/*
 * Evaluates a text formula and returns its result as the action's text output, which the action
 * info marks for storage. Both prepare and the runner read the parameter object declared on
 * RenderFlowTriggerFormula, convert the stored value on first use and cache it under its id. A
 * runner that follows prepare on the same context therefore reuses that cached entry. prepare
 * calls parseFormula with false and only logs the outcome, while the runner calls it with true and
 * returns the evaluated text.
 */
package org.lansaza.lib.render.flows.actions.defs

import org.lansaza.lib.render.flows.RenderFlowTaskContext
import org.lansaza.lib.render.flows.actions.RenderFlowActionExecutor
import org.lansaza.lib.render.flows.actions.RenderFlowActionInfo
import org.lansaza.lib.render.flows.actions.RenderFlowActionOutput
import org.lansaza.lib.render.flows.actions.RenderFlowActionResults
import org.lansaza.lib.render.flows.params.RenderFlowParam
import org.lansaza.lib.render.flows.triggers.defs.RenderFlowTriggerFormula
import resources.R

object RenderFlowActionFormula : RenderFlowAction {

    val formulaParam = RenderFlowParam.Text(
        id = "formula",
        nameRes = R.string.action_formula,
        defValue = "",
        mandatory = true,
        placeholder = "\$df(hh:mm)\$"
    )

    override val action: RenderFlowActionInfo = RenderFlowActionInfo(
        nameRes = R.string.action_formula,
        iconRes = R.drawable.ic_formula,
        outputType = RenderFlowActionOutput.TEXT,
        storeTextOutput = true,
        params = listOf(
            formulaParam,
        )
    )

    override fun prepare(fc: RenderFlowTaskContext) {
        val param = RenderFlowTriggerFormula.formulaParam
        // Reuse the cached value, else convert the stored one and cache it
        var value: Any? = fc.paramCache[param.id] as? String
        if (value == null) {
            value = param.convert(fc.getParamValue(param.id))
            fc.paramCache[param.id] = value
        }
        if (param.isExpression && value is String) {
            val parsed = fc.parseFormula(value, false)
            fc.logger.debug("Parsed '$value' => '$parsed'")
            // The cast result is not assigned, so the cache still holds the unevaluated value
            // afterwards.
            parsed as String
        }
    }

    override val runner: RenderFlowActionExecutor =
        RenderFlowActionExecutor.create { fc, _ ->
            val param = RenderFlowTriggerFormula.formulaParam
            // Reuse the cached value, else convert the stored one and cache it
            var value: Any? = fc.paramCache[param.id] as? String
            if (value == null) {
                value = param.convert(fc.getParamValue(param.id))
                fc.paramCache[param.id] = value
            }
            if (param.isExpression && value is String) {
                val parsed = fc.parseFormula(value, true)
                fc.logger.debug("Parsed '$value' => '$parsed'")
                value = parsed as String
            }
            // When the parameter is not an expression, the converted value is returned unchanged
            // as the text output.
            val formula = value as String
            Result.success(RenderFlowActionResults.Text(formula))
        }

}
