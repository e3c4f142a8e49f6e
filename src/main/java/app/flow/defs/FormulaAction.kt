package app.flow.defs

import org.lansaza.lib.render.flows.RenderFlowTaskContext
import org.lansaza.lib.render.flows.actions.ActionExecutor
import org.lansaza.lib.render.flows.actions.ActionValue
import org.lansaza.lib.render.flows.actions.ParamValue
import org.lansaza.lib.render.flows.actions.RenderFlowActionOutput
import org.lansaza.lib.render.flows.actions.RenderFlowActionSpec
import org.lansaza.lib.render.flows.triggers.defs.RenderFlowTriggerFormula
import flow.params.BaseParam
import res.AppResources

object FormulaAction : ActionProvider {
    val formulaParam =
        BaseParam.TextParam(
            key = "formula",
            titleRes = AppResources.StringRes.action_formula,
            defaultValue = "",
            hintText = "\$df(hh:mm)\$",
            allowFormula = true
        )

    private val formulaAction =
        RenderFlowActionSpec(
            titleRes = AppResources.StringRes.action_formula,
            iconRes = AppResources.DrawableRes.ic_formula,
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
        // Caches the raw setting under the same key that runFormula reads. It parses with false as
        // the second argument, where runFormula passes true.
        val param = RenderFlowTriggerFormula.formulaSetting
        // Use the cached value, otherwise resolve it from the settings and cache it
        var value: Any? = context.parsedValues[param.id] as? String
        if (value == null) {
            value = param.valueOrDefault(context.getSetting(param.id))
            context.parsedValues[param.id] = value
        }
        if (param.allowFormula && value is String) {
            context.loggerInstance.debug("Parsing '$value'")
            val parsed = context.parseFormula(value, false)
            context.loggerInstance.info("Parsed '$value' => '$parsed'")
            parsed as String
        }
    }

    private fun runFormula(
        context: RenderFlowTaskContext,
        action: ParamValue,
    ): Result<ActionValue> {
        // Reads RenderFlowTriggerFormula.formulaSetting rather than formulaParam, so both the
        // cache key and the setting come from that param's id.
        val param = RenderFlowTriggerFormula.formulaSetting
        // Use the cached value, otherwise resolve it from the settings and cache it
        var value: Any? = context.parsedValues[param.id] as? String
        if (value == null) {
            value = param.valueOrDefault(context.getSetting(param.id))
            context.parsedValues[param.id] = value
        }
        if (param.allowFormula && value is String) {
            context.loggerInstance.debug("Parsing '$value'")
            val parsed = context.parseFormula(value, true)
            context.loggerInstance.info("Parsed '$value' => '$parsed'")
            // Throws ClassCastException if parseFormula returns anything other than a String.
            value = parsed as String
        }
        val formula = value as String
        // The evaluated text, not the formula source, becomes the action's TEXT output. An empty
        // default yields empty text.
        return Result.success(ActionValue.TextValue(formula))
    }
}
