package app.flow.defs

import org.lansaza.lib.render.flows.RenderFlowTaskContext
import org.lansaza.lib.render.flows.actions.ActionExecutor
import org.lansaza.lib.render.flows.actions.RenderFlowActionSpec

/**
 * One kind of flow action: what the editor shows of it, what it runs, and what it reads before
 * the flow runs.
 */
interface ActionProvider {
    fun getAction(): RenderFlowActionSpec

    fun getDefinition(): ActionExecutor

    /**
     * Called when the flow's tasks are prepared, before their flags and globals are collected.
     */
    fun onPrepare(context: RenderFlowTaskContext) {}
}
