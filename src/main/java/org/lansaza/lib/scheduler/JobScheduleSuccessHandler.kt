/*
 * Adapts a WorkManager scheduling success to an RxJava Consumer of the operation's future: accept
 * forwards each future to onScheduled, which reads KJob.logTag.
 */
package org.lansaza.lib.scheduler

import androidx.work.Operation
import com.google.common.util.concurrent.ListenableFuture
import io.reactivex.rxjava3.functions.Consumer
import org.lansaza.lib.extensions.logTag

class JobScheduleSuccessHandler internal constructor(private val jobName: String) :
    Consumer<ListenableFuture<Operation.State.SUCCESS>> {
    fun onScheduled(it: ListenableFuture<Operation.State.SUCCESS>) {
        KJob.logTag
    }

    override fun accept(listenableFuture: ListenableFuture<Operation.State.SUCCESS>) = onScheduled(listenableFuture)
}
