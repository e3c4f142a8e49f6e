package org.lansaza.lib.scheduler

import com.google.common.util.concurrent.ListenableFuture
import io.reactivex.rxjava3.functions.Consumer
import org.lansaza.lib.extensions.logTag

/**
 * Rx consumer for a successful schedule call; accept simply delegates to onScheduled.
 */
class JobScheduleSuccessHandler internal constructor(private val jobName: String) :
    Consumer<ListenableFuture<Void>> {
    fun onScheduled(it: ListenableFuture<Void>) {
        KJob.logTag
    }

    override fun accept(listenableFuture: ListenableFuture<Void>) = onScheduled(listenableFuture)
}
