/*
 * Singleton RxJava error consumer that logs every failure from a scheduler task, with its
 * throwable, under SCHEDULER_COMPONENT.
 */
package org.lansaza.lib.scheduler

import io.reactivex.rxjava3.functions.Consumer
import org.lansaza.lib.KLog

object NetworkTaskErrorHandler : Consumer<Throwable> {

    fun onError(throwable: Throwable) {
        KLog.e(SCHEDULER_COMPONENT, "Error running task", throwable)
    }

    override fun accept(throwable: Throwable) = onError(throwable)
}
