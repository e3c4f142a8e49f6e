package org.lansaza.lib.render.flows

import android.util.Log

/**
 * Where a flow task writes its log lines, each with an android.util.Log level.
 */
fun interface TaskErrorReporter {
    fun log(level: Int, msg: String)

    fun debug(msg: String) = log(Log.DEBUG, msg)

    fun info(msg: String) = log(Log.INFO, msg)

    fun error(msg: String) = log(Log.ERROR, msg)

    companion object {
        fun create(onLog: (level: Int, msg: String) -> Unit): TaskErrorReporter =
            TaskErrorReporter { level, msg -> onLog(level, msg) }
    }
}
