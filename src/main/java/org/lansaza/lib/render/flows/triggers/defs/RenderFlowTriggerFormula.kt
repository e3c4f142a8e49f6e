package org.lansaza.lib.render.flows.triggers.defs

import androidx.annotation.StringRes
import flow.params.BaseParam
import flowtriggers.RenderFlowTrigger
import org.lansaza.lib.render.flows.RenderFlowTaskContext
import org.lansaza.lib.render.flows.triggers.FlowTrigger
import org.lansaza.lib.render.flows.triggers.RenderFlowTriggerSpec
import resources.R

internal object RenderFlowTriggerFormula : RenderFlowTrigger {
    internal val formulaSetting = BaseParam.TextParam(
        "formula",
        R.string.action_formula,
        "",
        exampleValue = "\$df(mm)%5=0\$",
        secure = true,
    )

    internal val triggerSetting = BaseParam.OptionParam(
        "trigger",
        R.string.flow_trigger_formula_mode,
        TriggerModes.ON_CHANGE.toString(),
        options = TriggerModes.entries.associate { it.toString() to it.titleResId },
    )

    override val definition: RenderFlowTriggerSpec = RenderFlowTriggerSpec(
        title = R.string.action_formula,
        iconId = R.drawable.ic_formula,
        settings = listOf(
            formulaSetting,
            triggerSetting,
        ),
    )

    override val trigger: FlowTrigger = FlowTrigger { tc ->
        checkFormulaTrigger(tc)
    }

    private fun checkFormulaTrigger(fc: RenderFlowTaskContext): Result<Boolean> {

        // Missing or non-string state reads as "", so the first evaluation that yields a non-empty
        // value counts as a change.
        val lastValue = fc.getState().values[lastValueKey] as? String ?: ""

        // Only a String cache entry is reused. Otherwise the raw setting is converted and cached,
        // so conversion runs once per cache.
        var formulaValue: Any? = fc.getValueCache()[formulaSetting.id] as? String
        if (formulaValue == null) {
            formulaValue = formulaSetting.convertValue(fc.getRawValue(formulaSetting.id))
            fc.getValueCache()[formulaSetting.id] = formulaValue
        }
        // Evaluate the formula text when the setting asks for it
        if (formulaSetting.isParsable() && formulaValue is String) {
            fc.getLogger().debug("Parsing '$formulaValue'")
            // Parsing runs on every call and is never cached, since the cache entry above keeps
            // the unparsed text. This lets the result change between evaluations.
            val parsed = fc.parseFormula(formulaValue, false)
            fc.getLogger().info("Parsed '$formulaValue' => '$parsed'")
            formulaValue = parsed as String
        }
        val parsedFormula = formulaValue as String

        var triggerValue: Any? = fc.getValueCache()[triggerSetting.id] as? String
        if (triggerValue == null) {
            triggerValue = triggerSetting.convertValue(fc.getRawValue(triggerSetting.id))
            fc.getValueCache()[triggerSetting.id] = triggerValue
        }
        val trigger = triggerValue as String

        // Save updated value for next evaluation
        if (parsedFormula != null) {
            // Stored before the comparison, so the next call compares against this result even
            // when this call does not trigger.
            fc.getState().values[lastValueKey] = parsedFormula
        } else {
            fc.getState().values.remove(lastValueKey)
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

        fc.getLogger()
            .info("Triggered formula $trigger: $lastValue => $parsedFormula")
        return Result.success(true)
    }

    override fun validate(fc: RenderFlowTaskContext) {
        var formulaValue: Any? = fc.getValueCache()[formulaSetting.id] as? String
        if (formulaValue == null) {
            formulaValue = formulaSetting.convertValue(fc.getRawValue(formulaSetting.id))
            fc.getValueCache()[formulaSetting.id] = formulaValue
        }
        // Evaluate the formula text when the setting asks for it
        if (formulaSetting.isParsable() && formulaValue is String) {
            fc.getLogger().debug("Parsing '$formulaValue'")
            val parsed = fc.parseFormula(formulaValue, false)
            fc.getLogger().info("Parsed '$formulaValue' => '$parsed'")
            formulaValue = parsed as String
        }
    }

    /**
     * Option keys are the entry names from toString(), and the trigger check compares against
     * them. Renaming an entry stops stored settings from matching.
     */
    internal enum class TriggerModes(@StringRes val titleResId: Int) {
        ON_CHANGE(R.string.flow_trigger_formula_mode_on_change),
        NOT_EMPTY(R.string.flow_trigger_formula_mode_not_empty),
    }

    private const val lastValueKey = "last_value"

}
