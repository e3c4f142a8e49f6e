/*
 * Logs each watcher status change for a named task to AppLogger at debug level.
 */
package org.lansaza.lib.render.flows

import org.lansaza.lib.AppLogger

private class RenderFlowWatcherStateLogger(private val tag: String) :
    (String, RenderFlowTask, RenderFlowStatus) -> Unit {
    override fun invoke(name: String, task: RenderFlowTask, status: RenderFlowStatus) {
        // The message ends with the new status, shown through its string form.
        AppLogger.debug(tag, "${RenderFlowWatcher.logPrefix(name, task)} => is now $status")
    }
}
