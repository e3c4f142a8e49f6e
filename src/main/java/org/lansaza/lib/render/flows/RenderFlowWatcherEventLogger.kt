/*
 * Forwards watcher events for a named task to AppLogger at whatever level the caller passes.
 */
package org.lansaza.lib.render.flows

import org.lansaza.lib.AppLogger

private class RenderFlowWatcherEventLogger(private val tag: String) :
    (String, RenderFlowTask, Int, String) -> Unit {
    override fun invoke(name: String, task: RenderFlowTask, level: Int, msg: String) {
        // The prefix comes from RenderFlowWatcher.logPrefix, the same one the state logger uses.
        AppLogger.log(level, tag, "${RenderFlowWatcher.logPrefix(name, task)} => $msg", null)
    }
}
