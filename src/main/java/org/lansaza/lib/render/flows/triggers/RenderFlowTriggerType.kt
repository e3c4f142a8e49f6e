/*
 * Binds each trigger kind to its RenderFlowTriggerDef. MANUAL and ONCE are built here: a spec with
 * a title and an icon is paired with a plain check function in CheckTriggerDef, whose validate
 * keeps the interface default that does nothing. FORMULA and CRON use their own definition
 * objects.
 */
package org.lansaza.lib.render.flows.triggers

import org.lansaza.lib.render.flows.RenderFlowTaskContext
import org.lansaza.lib.render.flows.triggers.defs.RenderFlowTriggerCron
import org.lansaza.lib.render.flows.triggers.defs.RenderFlowTriggerFormula
import org.lansaza.lib.render.flows.triggers.defs.RenderFlowTriggerManualCheck
import org.lansaza.lib.render.flows.triggers.defs.RenderFlowTriggerOnceCheck
import resources.R

/**
 * The trigger kinds a flow can hold, stored by name.
 */
enum class RenderFlowTriggerType(val renderFlowTriggerDef: RenderFlowTriggerDef) {
    MANUAL(CheckTriggerDef(RenderFlowTriggerSpec(R.string.flow_trigger_manual, R.drawable.ic_touch), RenderFlowTriggerManualCheck)),
    ONCE(CheckTriggerDef(RenderFlowTriggerSpec(R.string.flow_trigger_once, R.drawable.ic_download), RenderFlowTriggerOnceCheck)),
    FORMULA(RenderFlowTriggerFormula),
    CRON(RenderFlowTriggerCron),
}

/**
 * A trigger kind that is only a check.
 */
private class CheckTriggerDef(
    override val definition: RenderFlowTriggerSpec,
    check: (RenderFlowTaskContext) -> Result<Boolean>,
) : RenderFlowTriggerDef {
    /**
     * The check is wrapped once, when the constant is built, and this same FlowTrigger is returned
     * on every read.
     */
    override val trigger: FlowTrigger = FlowTriggerWrapper(check)
}
