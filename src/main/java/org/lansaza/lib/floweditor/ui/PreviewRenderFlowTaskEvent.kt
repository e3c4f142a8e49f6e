package org.lansaza.lib.floweditor.ui

/**
 * Stateless, so one shared instance can go wherever the preview needs an event handler.
 */
internal object PreviewRenderFlowTaskEvent : (FlowEditorEvent) -> Unit {
    override fun invoke(event: FlowEditorEvent) { /* no-op */ }
}
