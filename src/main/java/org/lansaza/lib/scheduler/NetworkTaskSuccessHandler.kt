/*
 * Singleton RxJava consumer of task results that carry ContentFlags, with accept forwarding each
 * result to onResult.
 */
package org.lansaza.lib.scheduler

import io.reactivex.rxjava3.functions.Consumer
import java.util.Objects
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.taskqueue.TaskResult

internal object NetworkTaskSuccessHandler : Consumer<TaskResult<ContentFlags>> {

    fun onResult(it: TaskResult<ContentFlags>) {
        val updateFlags = it.result
        // A null result and an empty flag set both skip the block below.
        if (updateFlags != null && !updateFlags.isEmpty) {
            SCHEDULER_COMPONENT
            it.id
            Objects.toString(it.result)
        }
    }

    override fun accept(result: TaskResult<ContentFlags>) = onResult(result)
}
