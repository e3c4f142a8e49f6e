/*
 * Runs network content updates both as periodic WorkManager work and through an in-process task
 * queue. Work from scheduleUpdate and from forceUpdate both end in buildUpdateRequest. That method
 * reads boolean force flags from a Data bundle, gathers ContentFlags from the brokers and the
 * content request queue, and passes any non-empty result to ApiUtils.requestUpdate. Forced tasks
 * go to the shared taskQueue, whose results reach the success and error handler singletons through
 * one subscription made when the companion object is initialized.
 */
package org.lansaza.lib.scheduler

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit
import org.lansaza.config.NotificationSettings
import org.lansaza.lib.ApiUtils
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.KLog
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.content.request.ContentRequestQueue
import org.lansaza.lib.taskqueue.TaskManager
import org.lansaza.lib.taskqueue.TaskRequest
import org.lansaza.lib.taskqueue.TaskRunner

class NetworkUpdateJob(appContext: Context, params: WorkerParameters)
    : KJob(appContext, params) {

    /**
     * Success only means buildUpdateRequest threw no exception, because the flags it returns are
     * not looked at; any exception is logged and turned into a failure.
     */
    override fun doWork(): Result {
        return try {
            buildUpdateRequest(
                applicationContext,
                inputData
            )
            Result.success()
        } catch (e: Exception) {
            KLog.e(SCHEDULER_COMPONENT, "Unable to execute network update: ${e.message}", e)
            Result.failure()
        }
    }

    companion object {
        /**
         * Serves both as the debounce window for forced updates and as the initial delay of the
         * periodic request.
         */
        private const val UPDATE_DELAY_MS = 5000

        private const val JOB_NAME = "NetworkUpdate"

        /**
         * forceUpdate writes these keys and buildUpdateRequest reads them, with each flag
         * defaulting to false when it is absent.
         */
        private const val FORCE_LOCATION_KEY = "force_location"
        private const val FORCE_CONTENT_BITMAP_KEY = "force_content_bitmap"
        private const val FORCE_CONTENT_TEXT_KEY = "force_content_text"
        private const val FORCE_ALL_KEY = "force_all"

        private val taskQueue: TaskManager<ContentFlags> =
            TaskManager.create("network_update")

        /**
         * Subscribing once at companion initialization routes every task result to
         * NetworkTaskSuccessHandler and every error to NetworkTaskErrorHandler.
         */
        private val subscription = taskQueue.observe().subscribe(
            NetworkTaskSuccessHandler,
            NetworkTaskErrorHandler
        )

        @WorkerThread
        private fun buildUpdateRequest(context: Context, inputData: Data):
                ContentFlags {
            val brokerManager = BrokerManager.getInstance(context)
            val forceAll = inputData.getBoolean(FORCE_ALL_KEY, false)
            val forceLocation = inputData.getBoolean(FORCE_LOCATION_KEY, false)
            val forceContentText = inputData.getBoolean(FORCE_CONTENT_TEXT_KEY, false)
            val forceContentBitmap = inputData.getBoolean(FORCE_CONTENT_BITMAP_KEY, false)
            var updateRequest = ContentFlags()

            KLog.i(
                SCHEDULER_COMPONENT,
                "Requesting network update, force $forceAll, location only $forceLocation, text $forceContentText," +
                        " bitmap $forceContentBitmap"
            )

            if (forceLocation) {
                // Location information
                updateRequest.addAll(
                    ContentFlags(brokerManager.collectUpdates(BrokerType.LOCATION.toString(), forceAll).flags)
                )
            }
            // With no location or content flag set, all brokers get a network update attempt (null type),
            // passing forceAll through.
            if (!forceLocation && !forceContentText && !forceContentBitmap) {
                // This assigns rather than adds, so when no flag is set the all-broker result is
                // the whole request. For example, forceAll true alone gives collectUpdates(null,
                // true).
                updateRequest = ContentFlags(brokerManager.collectUpdates(null, forceAll).flags)
            } else if (forceContentText || forceContentBitmap) {
                // Content
                val contentFlags = ContentFlags()
                if (forceContentText) {
                    // Text content
                    contentFlags.addFlags(ContentFlags.FLAG_CONTENT_TEXT)
                }
                if (forceContentBitmap) {
                    // Bitmap content
                    contentFlags.addFlags(ContentFlags.FLAG_CONTENT_BITMAP)
                }
                // The matching queued content requests each merge their flags in, and any location
                // flags added above are kept. For example, setting forceLocation and
                // forceContentText gives the location flags plus each drained text request's
                // flags.
                val requests = ContentRequestQueue.drainItems(context, contentFlags)
                requests.forEach {
                    updateRequest.addAll(ContentFlags(it.params.flags))
                }
            }

            // An empty request makes no API call, and the empty flags are still returned.
            if (!updateRequest.isEmpty) {
                ApiUtils.requestUpdate(
                    context,
                    SCHEDULER_COMPONENT,
                    updateRequest
                )
            }
            return updateRequest
        }

        /**
         * The runner below calls input.build() only when the task runs, so the Data is built from
         * the builder filled in here.
         */
        @SuppressLint("CheckResult")
        @AnyThread
        fun forceUpdate(
            context: Context,
            forceLocation: Boolean = false,
            forceContentBitmap: Boolean = false,
            forceContentText: Boolean = false,
            forceAll: Boolean = false
        ) {
            val input = Data.Builder()
            input.putBoolean(FORCE_LOCATION_KEY, forceLocation)
            input.putBoolean(FORCE_CONTENT_BITMAP_KEY, forceContentBitmap)
            input.putBoolean(FORCE_CONTENT_TEXT_KEY, forceContentText)
            input.putBoolean(FORCE_ALL_KEY, forceAll)

            taskQueue.debounce(UPDATE_DELAY_MS)
            // The task id is "update", or "update_forced" when forceAll is true.
            val request = TaskRequest<ContentFlags>(
                "update${if (forceAll) "_forced" else ""}",
                TaskRunner { buildUpdateRequest(context, input.build()) })
            taskQueue.submit(request)
        }

        /**
         * Frequent mode repeats every refreshTime with a flex window of half that time. Otherwise
         * the period is eight times refreshTime with a flex of four times. For example, a refresh
         * of 3,600,000 ms gives a 1 h period with 30 min flex, or an 8 h period with 4 h flex.
         * WorkManager raises intervals below its own minimums.
         */
        fun scheduleUpdate(context: Context, frequent: Boolean) {
            val props = NotificationSettings.getInstance(context)
            val refreshTime = props.weatherRefreshMillis
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val builder = PeriodicWorkRequest.Builder(
                NetworkUpdateJob::class.java,
                if (frequent) refreshTime else refreshTime * 8,
                TimeUnit.MILLISECONDS,
                if (frequent) refreshTime / 2 else refreshTime * 4,
                TimeUnit.MILLISECONDS
            )
                .setInitialDelay(UPDATE_DELAY_MS.toLong(), TimeUnit.MILLISECONDS)
                .setConstraints(constraints)
                .addTag(JOB_NAME)

            KJob.scheduleJob(context, builder.build(), JOB_NAME, false)
        }
    }

}
