/*
 * Defines the unit of work an action runs on a worker thread. It takes the flow context and the
 * previous step's value, and returns the next value wrapped in a Result. fromCallable adapts a
 * lambda, catching any Exception it throws, logging a warning and returning that exception as a
 * failure.
 */
package org.lansaza.lib.render.flows.actions

import androidx.annotation.WorkerThread

import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.render.flows.RenderFlowTaskContext

fun interface ActionExecutor {
    @WorkerThread
    fun run(flowContext: RenderFlowTaskContext, lastData: ParamValue<*>): Result<ParamValue<*>>

    companion object ActionExecutorFactory {
        fun fromCallable(callable: (flowContext: RenderFlowTaskContext, lastData: ParamValue<*>) -> Result<ParamValue<*>>): ActionExecutor =
            CallableActionExecutor(callable)

        private class CallableActionExecutor(
            private val callable: (flowContext: RenderFlowTaskContext, lastData: ParamValue<*>) -> Result<ParamValue<*>>
        ) : ActionExecutor {
            override fun run(
                flowContext: RenderFlowTaskContext,
                lastData: ParamValue<*>
            ): Result<ParamValue<*>> {
                return try {
                    callable(flowContext, lastData)
                } catch (e: Exception) {
                    AppLogger.warnWithException(this.getTypeName(), "Task failed", e)
                    Result.failure(e)
                }
            }
        }
    }
}
