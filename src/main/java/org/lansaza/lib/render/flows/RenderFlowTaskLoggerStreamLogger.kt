/*
 * Turns a level-and-message callback into AppLogger calls under one fixed tag and prefix.
 */
package org.lansaza.lib.render.flows

import org.lansaza.lib.AppLogger

private class RenderFlowTaskLoggerStreamLogger(private val tag: String, private val prefix: String) :
    (Int, String) -> Unit {
    override fun invoke(level: Int, msg: String) {
        AppLogger.log(level, tag, "$prefix: $msg", null)
    }
}
