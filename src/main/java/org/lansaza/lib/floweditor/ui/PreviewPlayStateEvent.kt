package org.lansaza.lib.floweditor.ui

/**
 * Stateless, so one shared instance can go wherever a result handler is required.
 */
private object PreviewPlayStateEvent : (RenderFlowResult) -> Unit {
    override fun invoke(result: RenderFlowResult) { /* no-op */ }
}
