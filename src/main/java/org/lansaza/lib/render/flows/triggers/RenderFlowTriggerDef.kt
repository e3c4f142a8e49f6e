package org.lansaza.lib.render.flows.triggers

import org.lansaza.lib.render.flows.RenderFlowTaskContext

/**
 * One kind of flow trigger: what the editor shows of it, its check, and what it reads before the
 * flow runs (nothing by default).
 */
interface RenderFlowTriggerDef {
    val definition: RenderFlowTriggerSpec

    val trigger: FlowTrigger

    fun validate(fc: RenderFlowTaskContext) {}
}
