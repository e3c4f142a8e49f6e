package org.lansaza.lib.scheduler

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Log tag, and the source named in update requests, of the scheduler's jobs.
 */
const val SCHEDULER_COMPONENT = "Scheduler"

/**
 * Base of the app's WorkManager jobs.
 */
abstract class KJob(appContext: Context, params: WorkerParameters) : Worker(appContext, params) {

    companion object {

        /**
         * Enqueues the request as unique periodic work under name. Without replace a job already
         * enqueued under that name keeps running and only takes the new period and constraints.
         */
        @SuppressLint("CheckResult")
        fun scheduleJob(context: Context, request: PeriodicWorkRequest, name: String, replace: Boolean) {
            val policy = if (replace) ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE
            else ExistingPeriodicWorkPolicy.UPDATE
            Single.fromCallable {
                WorkManager.getInstance(context).enqueueUniquePeriodicWork(name, policy, request).result
            }
                .subscribeOn(Schedulers.io())
                .subscribe(JobScheduleSuccessHandler(name), JobScheduleErrorHandler(name))
        }
    }
}
