/*
 * Defines a flow trigger that fires when an evaluated formula gives a different text than on the
 * previous check. Each check reads the previous result from the task state and resolves both
 * parameters once into the context's parsed-value cache. It then evaluates the formula, stores the
 * new result and compares it with the old one. In NOT_EMPTY mode, a change to a blank or zero
 * result does not fire.
 */
package org.lansaza.lib.render.flows.triggers.defs

import androidx.annotation.StringRes
import flow.params.BaseParam
import org.lansaza.lib.render.flows.RenderFlowTaskContext
import org.lansaza.lib.render.flows.triggers.FlowTrigger
import org.lansaza.lib.render.flows.triggers.RenderFlowTriggerDef
import org.lansaza.lib.render.flows.triggers.RenderFlowTriggerSpec
import resources.R

internal object RenderFlowTriggerFormula : RenderFlowTriggerDef {
    /**
     * Formula text with an empty default; allowFormula makes both checkFormulaTrigger and validate
     * pass it through fc.evaluate.
     */
    internal val formulaSetting = BaseParam.Text(
        "formula",
        R.string.action_formula,
        "",
        hint = "\$df(mm)%5=0\$",
        allowFormula = true,
    )

    /**
     * Mode selector stored as the enum constant's name, defaulting to ON_CHANGE; each entry maps
     * that name to its title resource.
     */
    internal val triggerSetting = BaseParam.Option(
        "trigger",
        R.string.flow_trigger_formula_mode,
        TriggerModes.ON_CHANGE.toString(),
        entries = TriggerModes.entries.associate { it.toString() to it.titleResId },
    )

    override val definition: RenderFlowTriggerSpec = RenderFlowTriggerSpec(
        titleResId = R.string.action_formula,
        iconResId = R.drawable.ic_formula,
        params = listOf(
            formulaSetting,
            triggerSetting,
        ),
    )

    override val trigger: FlowTrigger = FlowTrigger { tc ->
        checkFormulaTrigger(tc)
    }

    private fun checkFormulaTrigger(fc: RenderFlowTaskContext): Result<Boolean> {

        // A missing or non-text previous value counts as "", so on the first check any non-empty
        // result differs and can fire.
        val lastValue = fc.state.state[lastValueKey] as? String ?: ""

        // Only the raw parameter text is cached in parsedValues; evaluation below reruns on every
        // check, so the result can change while the cached text stays the same.
        var formulaValue: Any? = fc.parsedValues[formulaSetting.id] as? String
        if (formulaValue == null) {
            formulaValue = formulaSetting.parseValue(fc.getParamValue(formulaSetting.id))
            fc.parsedValues[formulaSetting.id] = formulaValue
        }
        // Evaluate the formula text when the setting asks for it
        if (formulaSetting.allowFormula && formulaValue is String) {
            fc.logger.debug("Parsing '$formulaValue'")
            val parsed = fc.evaluate(formulaValue, false)
            fc.logger.info("Parsed '$formulaValue' => '$parsed'")
            formulaValue = parsed
        }
        val parsedFormula = formulaValue as String

        var triggerValue: Any? = fc.parsedValues[triggerSetting.id] as? String
        if (triggerValue == null) {
            triggerValue = triggerSetting.parseValue(fc.getParamValue(triggerSetting.id))
            fc.parsedValues[triggerSetting.id] = triggerValue
        }
        val trigger = triggerValue as String

        // Save updated value for next evaluation
        if (parsedFormula != null) {
            // Stored before the comparison, so a result suppressed in NOT_EMPTY mode still becomes
            // the baseline: going from 5 to 0 does not fire, and a later 5 fires again.
            fc.state.state[lastValueKey] = parsedFormula
        } else {
            fc.state.state.remove(lastValueKey)
        }

        // If last value matches, no trigger
        if (lastValue == parsedFormula) {
            return Result.success(false)
        }

        // Different values, check trigger mode
        if (trigger == TriggerModes.NOT_EMPTY.toString()) {
            // Do not trigger if new value is empty
            if (parsedFormula.isNullOrBlank()) {
                return Result.success(false)
            }

            // Do not trigger if new value is 0
            if (parsedFormula.toIntOrNull() == 0) {
                return Result.success(false)
            }
        }

        fc.logger
            .info("Triggered formula $trigger: $lastValue => $parsedFormula")
        return Result.success(true)
    }

    /**
     * Resolves and evaluates the formula the same way the trigger does, caching the parsed
     * parameter, but keeps no result and leaves the task state untouched.
     */
    override fun validate(fc: RenderFlowTaskContext) {
        var formulaValue: Any? = fc.parsedValues[formulaSetting.id] as? String
        if (formulaValue == null) {
            formulaValue = formulaSetting.parseValue(fc.getParamValue(formulaSetting.id))
            fc.parsedValues[formulaSetting.id] = formulaValue
        }
        // Evaluate the formula text when the setting asks for it
        if (formulaSetting.allowFormula && formulaValue is String) {
            fc.logger.debug("Parsing '$formulaValue'")
            val parsed = fc.evaluate(formulaValue, false)
            fc.logger.info("Parsed '$formulaValue' => '$parsed'")
            formulaValue = parsed
        }
    }

    internal enum class TriggerModes(@StringRes val titleResId: Int) {
        ON_CHANGE(R.string.flow_trigger_formula_mode_on_change),
        NOT_EMPTY(R.string.flow_trigger_formula_mode_not_empty),
    }

    /**
     * Key in the task state that holds the last evaluated formula result between checks.
     */
    private const val lastValueKey = "last_value"

}
