/*
 * Bridges the notify service and NotifyManager through one shared instance that keeps only the
 * application context. Flag updates, archive loads, globals and clicks go straight to the manager.
 * Foreground start and stop are queued on this class's own taskQueue. Every foreground step works
 * on the id from getNotificationId, which is fixed at 1.
 */
package org.lansaza.lib.notify

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import androidx.annotation.AnyThread
import androidx.core.app.ServiceCompat
import java.io.File
import org.lansaza.config.NotificationSettings
import org.lansaza.lib.AppEnvironment
import org.lansaza.lib.AppLogger
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.KContext
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.taskqueue.TaskManager
import org.lansaza.lib.taskqueue.TaskRequest
import org.lansaza.lib.taskqueue.TaskRunner
import org.lansaza.lib.utils.LazyValue

/**
 * Presenter-like class which interface the [NotifyService] and the [NotifyManager]
 */
internal class NotifyPresenter private constructor(context: Context) {

    private val appContext: Context = context.applicationContext
    private val manager: NotifyManager = NotifyManager(appContext)
    /**
     * Assigned in the init block below. Property initializers and init blocks run in the order
     * they appear, so appContext and manager already exist at that point.
     */
    private val taskQueue: TaskManager<Unit>

    /**
     * Queues a manager update and returns the same flags. Id 0 redraws every enabled notification;
     * any other id redraws only that one.
     */
    @AnyThread
    fun applyFlags(flags: ContentFlags, id: Int = 0): ContentFlags {
        manager.notifyUpdate(flags, id)
        return flags
    }

    /**
     * Returns the flags applied, or NONE when notifications are not allowed, in which case a
     * foreground stop is queued instead. That stop is forced only if the caller asked for it and
     * notifications are supported. Example: forceForeground=true while disallowed but supported
     * gives startForegroundTask(start=false, force=true).
     */
    @AnyThread
    fun updateFlags(flags: ContentFlags, context: Service, notificationId: Int, forceForeground: Boolean = false): ContentFlags {
        val settings = NotificationSettings.getInstance(appContext)
        sendUpdate(settings.timeoutMillis)
        return if (settings.isNotificationAllowed()) {
            if (forceForeground) {
                startForegroundTask(context, true, notificationId, false)
            }
            applyFlags(flags, 0)
        } else {
            startForegroundTask(
                context,
                false,
                notificationId,
                forceForeground && settings.isNotificationSupported()
            )
            ContentFlags.NONE
        }
    }

    @AnyThread
    fun loadArchive(id: Int = getNotificationId(), archive: String? = null) {
        manager.loadArchive(id, archive)
    }

    @AnyThread
    fun setGlobalValue(name: String, value: Any) {
        manager.setGlobalValue(name, value)
    }

    fun isActive(id: Int = getNotificationId()): Boolean {
        return manager.isActive(id)
    }

    fun onClick(intent: Intent?) {
        val id = intent?.getIntExtra("org.lansaza.extra.notificationId", 0) ?: 0
        // Clicks with no intent, or with id 0 in the extra, are logged and dropped.
        if (intent == null || id == 0) {
            AppLogger.warn(getTypeName(), "Click activity called with invalid widget ID")
            return
        }

        // When the manager reports the id as inactive, the click opens the editor for that id
        // instead of handling the touch.
        if (!manager.isActive(id)) {
            KContext.RenderState().apply {
                variantId = id
                appContext.startActivity(AppEnvironment.createEditorIntent(appContext, this))
            }
            return
        }

        manager.onTouch(intent, id)
    }

    fun getArchiveFile(id: Int = getNotificationId()): File? {
        return manager.getArchiveFile(id)
    }

    /**
     * Set the notification active or inactive
     */
    fun setForeground(id: Int = getNotificationId(), active: Boolean = true) {
        manager.setNotificationShown(id, active)
    }

    /**
     * Trace start=false, force=true: the notification is shown, the service enters the foreground,
     * the task sleeps 500 ms, and then the else branch leaves the foreground and hides the
     * notification. With start=true, force=true the first block already did the work, so the
     * second block skips it.
     */
    @AnyThread
    fun startForegroundTask(
        context: Service,
        start: Boolean,
        id: Int,
        forceStartForeground: Boolean = false
    ) {
        taskQueue.submit(TaskRequest("set_foreground_${start}_force_$forceStartForeground", TaskRunner {
            // Always the presenter's own id; the foreground takes the service types the manifest
            // declares, whatever the id argument holds.
            val notificationId = getNotificationId()

            if (forceStartForeground) {
                setForeground(notificationId, true)
                startForeground(context, id)
                if (!start) {
                    try {
                        // Short delay before the foreground is stopped
                        Thread.sleep(500)
                    } catch (e: Exception) {
                        // Do nothing
                    }
                }
            }

            // Checked again here, so start=true with notifications now disallowed falls through to
            // the stop branch.
            if (start && NotificationSettings.getInstance(context).isNotificationAllowed()) {
                if (!forceStartForeground) {
                    setForeground(notificationId, true)
                    startForeground(context, id)
                }
            } else {
                // Detach leaves the notification posted, so setForeground(false) then clears it
                // and cancels it through the manager.
                ServiceCompat.stopForeground(context, ServiceCompat.STOP_FOREGROUND_DETACH)
                setForeground(notificationId, false)
            }
        }, forceStartForeground, false))
    }

    /**
     * Calls [NotifyManager.sendUpdate]
     */
    private fun sendUpdate(id: Int) {
        manager.sendUpdate(id)
    }

    private fun startForeground(context: Service, id: Int) {
        // getNotification creates the manager's holder for this id if none exists yet.
        ServiceCompat.startForeground(context, getNotificationId(), buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST)
    }

    /**
     * Returns the current built [Notification] for the default [NotificationHolder] id
     */
    private fun buildNotification(): Notification = manager.getNotification(getNotificationId())

    /**
     * Returns the notification ID of the notification that this presenter is associated to.
     * Default the first notification
     */
    fun getNotificationId(): Int = 1

    companion object PresenterFactory : LazyValue<NotifyPresenter, Context>(::NotifyPresenter)

    init {
        taskQueue = TaskManager.create("notify_manager")
        AppLogger.info(getTypeName(), "Notify presenter created $this")
    }

}
