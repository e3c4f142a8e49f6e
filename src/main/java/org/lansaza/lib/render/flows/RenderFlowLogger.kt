/*
 * Defines a listener for per-task status changes and log messages in a render flow, plus a factory
 * that sends both to AppLogger under one tag. createLogger hands two lambdas to
 * RenderFlowLoggerBuilder. The builder's build() returns an object that forwards each call to
 * whichever callback is set, so an unset callback turns that call into a no-op. Every line is
 * prefixed with the job name followed by the task id in brackets.
 */
package org.lansaza.lib.render.flows

import org.lansaza.lib.AppLogger

interface RenderFlowLogger {

    fun onStatus(
        jobName: String,
        task: RenderFlowTask,
        status: RenderFlowStatus
    )

    fun onLog(
        jobName: String,
        task: RenderFlowTask,
        level: Int,
        msg: String
    )

    companion object RenderFlowLoggers {

        fun createLogger(tag: String): RenderFlowLogger {
            return RenderFlowLoggerBuilder()
                .setStatusCallback { jobName, task, status -> logStatus(tag, jobName, task, status) }
                .setLogCallback { jobName, task, level, msg -> logMessage(tag, jobName, task, level, msg) }
                .build()
        }

        private fun logStatus(
            tag: String,
            jobName: String,
            task: RenderFlowTask,
            state: RenderFlowStatus
        ) {
            // For example, job "export" with task id "TA12ab34" logs "export[TA12ab34] => is now "
            // followed by the status's toString.
            AppLogger.debug(tag, "${formatJobLabel(jobName, task)} => is now $state")
        }

        private fun logMessage(
            tag: String,
            jobName: String,
            task: RenderFlowTask,
            level: Int,
            msg: String
        ) {
            val label = formatJobLabel(jobName, task)
            val inMsg = "$label => $msg"
            // The caller's level is passed through unchanged, so the caller chooses the severity,
            // not this logger.
            AppLogger.logWithLevel(level, tag, inMsg, null)
        }

        private fun formatJobLabel(jobName: String, task: RenderFlowTask): String =
            "${jobName}[${task.id}]"
    }

    class RenderFlowLoggerBuilder {
        private var statusCallback: ((String, RenderFlowTask, RenderFlowStatus) -> Unit)? = null
        private var logCallback: ((String, RenderFlowTask, Int, String) -> Unit)? = null

        /**
         * The returned object reads the builder's fields at call time, not at build time, so a
         * setter called after build() still changes what this logger does.
         */
        fun build() = object : RenderFlowLogger {
            override fun onStatus(jobName: String, task: RenderFlowTask, status: RenderFlowStatus) {
                statusCallback?.invoke(jobName, task, status)
            }

            override fun onLog(jobName: String, task: RenderFlowTask, level: Int, msg: String) {
                logCallback?.invoke(jobName, task, level, msg)
            }

        }

        fun setLogCallback(c: (String, RenderFlowTask, Int, String) -> Unit): RenderFlowLoggerBuilder {
            logCallback = c
            return this
        }

        fun setStatusCallback(c: (String, RenderFlowTask, RenderFlowStatus) -> Unit): RenderFlowLoggerBuilder {
            statusCallback = c
            return this
        }
    }
}
