package org.lansaza.lib.notify

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.AnyThread
import androidx.annotation.RequiresApi
import resources.R as AppResources
import io.reactivex.rxjava3.disposables.Disposable
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import org.lansaza.config.NotificationSettings
import org.lansaza.lib.AppEnvironment
import org.lansaza.lib.AppLogger
import org.lansaza.lib.AppSettings
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.ContentBroker
import org.lansaza.lib.content.cache.ContentCache
import org.lansaza.lib.content.request.ContentRequestQueue
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.taskqueue.TaskManager
import org.lansaza.lib.taskqueue.TaskRequest
import org.lansaza.lib.taskqueue.TaskRunner

/**
 * Manager class which wraps all [Notification] and [NotificationManager] classes.
 * Allows multiple configurations of notifications per variant
 */
class NotifyManager(c: Context) {

    private val appContext: Context
    /**
     * Keyed by notification id. Entries are added under a lock in getOrCreateNotification but read
     * here without one.
     */
    private val notifications = ConcurrentHashMap<Int, NotifyContext>()
    private val updateQueue: TaskManager<Unit>
    private val subscription: Disposable

    // Held as Any so that the field type does not require API 26
    private var pendingChannel: Any? = null

    /**
     * Returns the system notification manager
     */
    private val notificationManager: NotificationManager
        get() = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Returns the notification channel ID
     */
    private val channelId: String
        get() = NotificationSettings.getInstance(appContext).notificationTag

    /**
     * Returns the current visibility
     */
    private val channelVisibility: Int
        get() = NotificationSettings.getInstance(appContext)
            .notifyVisibility.getChannelVisibility()

    /**
     * Returns the notification channel
     */
    @get:RequiresApi(Build.VERSION_CODES.O)
    private val channel: NotificationChannel
        get() {
            // Created once and then reused, so every holder and every later notifyUpdate share the
            // same channel object.
            if (pendingChannel == null) {
                pendingChannel = createChannel()
            }
            return pendingChannel as NotificationChannel
        }

    init {
        appContext = c.applicationContext
        updateQueue = TaskManager.create("notify_manager")
        // An error consumer is supplied so RxJava does not send a failed update to its global
        // error handler.
        subscription = updateQueue.observe()
            .subscribe({
                // A failed task is logged; the queue goes on with the next one.
                it.exception?.let { e -> AppLogger.warn(getTypeName(), "Task ${it.id} failed: ${e.message}") }
            }, {
                // Failed updates are ignored
            })
    }

    /**
     * Returns the collect request flags of all the active notifications
     */
    private fun collectUpdates(): ContentFlags {
        // Merges the request flags of every holder, shown or not. With no holders the result is
        // empty.
        val updateFlags = ContentFlags()
        notifications.values.forEach { updateFlags.addAll(it.getUpdateFlags()) }
        return updateFlags
    }

    /**
     * Returns true if notification is active
     */
    fun isActive(id: Int): Boolean {
        // An unknown id gives false and, unlike getOrCreateNotification, creates no holder.
        return notifications[id]?.hasConfigChanges() ?: false
    }

    /**
     * Sets whereas the holder of [id] is shown or not
     */
    fun setNotificationShown(id: Int, value: Boolean) {
        // Creates the holder if it is missing, so hiding an unknown id still leaves an entry in
        // the map.
        val holder = getOrCreateNotification(id)
        if (value != holder.isEnabled()) {
            holder.setEnabled(value)
            // When shown, an active holder loads its archive if it has not loaded one yet, then
            // all notifications are refreshed.
            if (value) {
                if (holder.hasConfigChanges() && !holder.hasPreset()) {
                    loadArchive(id)
                }
                notifyUpdate(ContentFlags.NONE)
            }
        }
        // Runs even when the holder was already hidden, so clear and cancel may repeat. Their
        // exceptions are swallowed.
        if (!value) {
            try {
                notifications[id]?.clear()
                notificationManager.cancel(id)
            } catch (e: Exception) {
                // ignore
            }
        }
    }

    /**
     * Returns the built notification for the given [id]
     */
    fun getNotification(id: Int): Notification {
        return getOrCreateNotification(id).getNotification()
    }

    /**
     * Returns the archive file for a given [id]
     */
    fun getArchiveFile(id: Int): File? {
        return notifications[id]?.getArchiveFile()
    }

    /**
     * Called when a touch has occurred
     */
    @AnyThread
    fun onTouch(intent: Intent, id: Int) {
        // Read on the caller's thread. A null or empty module id makes the queued task do nothing.
        val moduleId = intent.getStringExtra("org.lansaza.notify.extra.module_id")
        updateQueue.submit(TaskRequest("touch", TaskRunner {
            val updateFlags = ContentFlags()
            if (moduleId.isNullOrEmpty()) {
                return@TaskRunner
            }
            updateFlags.addAll(
                notifications[id]
                    ?.getTouchUpdateFlags(moduleId)
            )
            // The touched notification is updated first with a forced update (a copy: the queued
            // update runs later). The flags are then emptied and refilled by the URL drain, and
            // only if the drain adds flags are all notifications updated again.
            if (!updateFlags.isEmpty) {
                // First update the touched module
                notifyUpdate(ContentFlags().addAll(updateFlags), id, true)
                updateFlags.clearFlags()
                // Then drain only immediate URLs
                ContentRequestQueue.drainUrlsStatic(appContext, updateFlags)
                if (!updateFlags.isEmpty) {
                    // Update again all the modules that might have been related
                    notifyUpdate(updateFlags)
                }
            }
        }, false, false))
    }

    /**
     * Sets a global of every notification's preset, then redraws the ones whose modules use it
     */
    @AnyThread
    fun setGlobalValue(name: String, value: Any) {
        updateQueue.submit(TaskRequest("global_$name", TaskRunner {
            notifications.values.forEach { it.setGlobalValue(name, value) }
            notifyUpdate(ContentFlags.NONE)
        }, false, false))
    }

    /**
     * Load the preset for the id
     */
    @AnyThread
    fun loadArchive(id: Int, archive: String? = null) {
        // Checked on the caller's thread, which creates the holder if it is missing.
        if (getOrCreateNotification(id).hasConfigChanges()) {
            AppLogger.info(getTypeName(), "Loading archive: $archive on notification $id")
            updateQueue.submit(TaskRequest("${id}_load_$archive", TaskRunner {
                getOrCreateNotification(id).loadPreset(archive)
                // Runs after setArchive, so the stored preset flags already include the new
                // archive.
                AppSettings.getInstance(appContext).setPresetFlags(collectUpdates())
                if (AppEnvironment.isMultiProcess()) {
                    // Clear any cache of multiprocess content
                    ContentCache.getInstance(appContext).clearAll()
                }
                (BrokerManager.getInstance(appContext).getService(BrokerType.CONTENT) as ContentBroker).clearCache()
                notifyUpdate(ContentFlags.NONE, force = true)
            }, false, false))
        } else {
            // Just notify the updates if inactive
            notifyUpdate(ContentFlags.NONE)
        }
    }

    /**
     * This method will cancel any "notifyUpdate" pending update, it should be called when flags
     * where applied to the notification manually
     */
    fun sendUpdate(id: Int) {
        updateQueue.cancelPrefixed("update_$id")
    }

    /**
     * This method will request a general update to the notifications. It will gather
     * the [NotifyContext] related to the [id] passed (all of them if 0) and update their views
     */
    @AnyThread
    fun notifyUpdate(updateFlags: ContentFlags, id: Int = 0, force: Boolean = false) {
        // On API 26+ the channel must be registered before notify(), so it is registered here on
        // every call, before the task is queued.
        val manager = notificationManager

        if (AppEnvironment.isSdkAtLeast(Build.VERSION_CODES.O)) {
            channel.lockscreenVisibility = channelVisibility
            manager.createNotificationChannel(channel)
        }

        // An id of 0 targets every holder.
        updateQueue.submit(TaskRequest("update_$id", TaskRunner {
            // filter builds a new map, so the loop walks a copy of the holders.
            notifications.filter {
                id == 0 || it.key == id
            }.forEach {
                entry ->
                    if (entry.value.isEnabled()) {
                        entry.value.updateNotification(updateFlags)?.let { notification ->
                            notification.visibility = channelVisibility
                            manager.notify(entry.key, notification)
                        }
                    }
            }
        }, force, false))
    }

    private fun noop() {
        // Do nothing
    }

    /**
     * Returns any active notification holder for the given [id] or create a new one
     */
    private fun getOrCreateNotification(id: Int): NotifyContext {
        // Below API 26 the holder gets a null channel.
        synchronized(notifications) {
            if (!notifications.keys.contains(id)) {
                AppLogger.info(getTypeName(), "Creating notification $id")
                notifications[id] = NotifyContext(
                    appContext,
                    id,
                    if (AppEnvironment.isSdkAtLeast(Build.VERSION_CODES.O)) channel else null
                )
            }
        }
        // Never null here, since a missing id was inserted just above.
        return notifications[id]!!
    }

    /**
     * Creates a new notification channel
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createChannel(): NotificationChannel {
        val channelName = appContext.getString(AppResources.string.notification_channel_name)
        // IMPORTANCE_LOW shows the notification without sound.
        return NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW).apply {
            lockscreenVisibility = channelVisibility
            description = appContext.getString(AppResources.string.notification_channel_description)
        }
    }

}
