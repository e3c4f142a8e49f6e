/*
 * Describes a flow action that evaluates one text parameter as a formula and outputs the result as
 * text. onPrepare and runFormula both read the parameter from context.parsedValues, parsing and
 * caching it on a miss, and then pass it to context.evaluate. onPrepare uses the flag false and
 * returns nothing. runFormula uses the flag true and wraps the evaluated string in a text value.
 */
package app.flow.defs

import org.lansaza.lib.render.flows.RenderFlowTaskContext
import org.lansaza.lib.render.flows.actions.ActionExecutor
import org.lansaza.lib.render.flows.actions.ActionValue
import org.lansaza.lib.render.flows.actions.ParamValue
import org.lansaza.lib.render.flows.actions.RenderFlowActionOutput
import org.lansaza.lib.render.flows.actions.RenderFlowActionSpec
import flow.params.BaseParam
import res.R as AppResources

object FormulaAction : ActionProvider {
    val formulaParam =
        BaseParam.Text(
            id = "formula",
            titleResId = AppResources.string.action_formula,
            default = "",
            hint = "\$df(hh:mm)\$",
            allowFormula = true
        )

    private val formulaAction =
        RenderFlowActionSpec(
            titleRes = AppResources.string.action_formula,
            iconRes = AppResources.drawable.ic_formula,
            output = RenderFlowActionOutput.TEXT,
            allowFormula = true,
            params =
                listOf(
                    formulaParam,
                )
        )

    private val formulaDefinition =
        ActionExecutor { context, action ->
            runFormula(context, action)
        }

    override fun getAction() = formulaAction

    override fun getDefinition() = formulaDefinition

    override fun onPrepare(context: RenderFlowTaskContext) {
        val param = formulaParam
        // Use the cached value, otherwise resolve it from the settings and cache it
        var value: Any? = context.parsedValues[param.id] as? String
        if (value == null) {
            value = param.parseValue(context.getParamValue(param.id))
            // Caching here lets later calls in the same context, such as runFormula after
            // onPrepare, skip parseValue.
            context.parsedValues[param.id] = value
        }
        if (param.allowFormula && value is String) {
            context.logger.debug("Parsing '$value'")
            val parsed = context.evaluate(value, false)
            context.logger.info("Parsed '$value' => '$parsed'")
            // The cast throws ClassCastException if evaluate returns anything other than a String.
            parsed as String
        }
    }

    private fun runFormula(
        context: RenderFlowTaskContext,
        action: ParamValue<*>,
    ): Result<ParamValue<*>> {
        val param = formulaParam
        // Use the cached value, otherwise resolve it from the settings and cache it
        var value: Any? = context.parsedValues[param.id] as? String
        if (value == null) {
            value = param.parseValue(context.getParamValue(param.id))
            context.parsedValues[param.id] = value
        }
        if (param.allowFormula && value is String) {
            context.logger.debug("Parsing '$value'")
            // Unlike onPrepare, this call passes true, and its result becomes the action output.
            val parsed = context.evaluate(value, true)
            context.logger.info("Parsed '$value' => '$parsed'")
            value = parsed as String
        }
        val formula = value as String
        // The action outputs the evaluated text, not the raw formula.
        return Result.success(ActionValue.Text(formula))
    }
}
