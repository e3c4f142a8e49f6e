/*
 * Logs a scheduling failure for the named job under KJob's log tag, and its accept method lets it
 * act as an RxJava error consumer.
 */
package org.lansaza.lib.scheduler

import io.reactivex.rxjava3.functions.Consumer
import org.lansaza.lib.KLog
import org.lansaza.lib.extensions.logTag

class JobScheduleErrorHandler internal constructor(private val jobName: String) : Consumer<Throwable> {

    fun onScheduleError(it: Throwable) {
        KLog.e(KJob.logTag, "Unable to schedule job $jobName", it)
    }

    override fun accept(throwable: Throwable) = onScheduleError(throwable)

}
