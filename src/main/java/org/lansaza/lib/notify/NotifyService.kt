/*
 * Keeps a foreground service alive that refreshes notifications through the shared
 * NotifyPresenter. The companion start() decides whether to launch the service and marks
 * foreground launches with EXTRA_FOREGROUND. onCreate, onBind and onStartCommand then go through
 * startIfNeeded. Update flags from the listener callbacks and screen intents pass through
 * applyFlags and then onUpdate. The presenter is set only in onCreate; earlier calls through it do
 * nothing.
 */
package org.lansaza.lib.notify

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import org.lansaza.config.NotificationSettings
import org.lansaza.lib.AppEnvironment
import org.lansaza.lib.AppLogger
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.UpdateListener
import org.lansaza.lib.UpdateReceiver
import org.lansaza.lib.options.NotifyMode
import org.lansaza.lib.utils.AppDebugInfo
import org.lansaza.lib.firebase.CrashCallback

/**
 * Base service which keeps the notifications updated.
 */
abstract class NotifyService : Service(), UpdateListener {

    private val helper = lazy { UpdateReceiver(this) }
    private var presenter: NotifyPresenter? = null

    private fun updateAll(c: ContentFlags) {
        applyFlags(c)
        onUpdate(c)
    }

    /**
     * A null intent (from onCreate or a sticky restart) or EXTRA_FOREGROUND forces the task.
     * Example: a startForegroundService launch while notifications are disallowed gives
     * visible=false, force=true. The presenter then enters the foreground briefly and leaves it,
     * which is the call the platform requires of such a service.
     */
    private fun startIfNeeded(intent: Intent?) {
        val force = intent == null ||
                intent.getBooleanExtra(EXTRA_FOREGROUND, false)
        val visible = NotificationSettings.getInstance(this).isNotificationAllowed()
        if (visible || force) {
            presenter?.startForegroundTask(
                this,
                visible,
                getNotificationId(),
                force
            )
        }
    }

    protected fun applyFlags(updateFlags: ContentFlags) {
        updateForeground(updateFlags)
    }

    /**
     * Only when notifications are allowed and either the subclass wants the foreground or the mode
     * is ALWAYS. Otherwise it queues an unforced stop that hides the notification. VISIBILITY or
     * TICK_MINUTE flags force a foreground start first.
     */
    @WorkerThread
    private fun updateForeground(updateFlags: ContentFlags): ContentFlags {
        val settings = NotificationSettings.getInstance(this)
        if (settings.isNotificationAllowed() && (shouldRunForeground() || settings.notifyMode == NotifyMode.ALWAYS)) {
            return presenter?.updateFlags(
                updateFlags,
                this,
                getNotificationId(),
                forceForeground = updateFlags.hasFlags(ContentFlags.FLAG_VISIBILITY) || updateFlags.hasFlags(ContentFlags.FLAG_TICK_MINUTE)
            ) ?: ContentFlags.NONE
        } else {
            presenter?.startForegroundTask(this, false, getNotificationId())
            return ContentFlags.NONE
        }
    }

    @MainThread
    override fun loadPreset(filename: String?, widgetId: Int, appWidgetId: Int, updateWallpaper: Boolean) {
        // Only a positive appWidgetId loads the archive, into the notification with that id.
        if (appWidgetId > 0 ) {
            presenter?.loadArchive(appWidgetId, filename);
        }
    }

    open fun getNotificationId(): Int {
        return 0
    }

    /**
     * Final, so a raw bitmask is always wrapped, applied, then handed to onUpdate.
     */
    final override fun refreshUpdateFlags(updateFlags: Long) {
        ContentFlags()
            .addFlags(updateFlags)
            .let {
                applyFlags(it)
                onUpdate(it)
            }
    }

    @MainThread
    override fun onConfigChanged() {
        updateAll(ContentFlags.VISIBILITY)
    }

    @MainThread
    override fun onBind(intent: Intent): IBinder? {
        startIfNeeded(intent)
        return null
    }

    @MainThread
    override fun onCreate() {
        AppLogger.info(TAG, "OnCreate")
        super.onCreate()
        presenter = NotifyPresenter.getInstance(this)
        // A null intent counts as forced, so creation always queues a foreground task.
        startIfNeeded(null)
        @Suppress("LeakingThis")
        AppDebugInfo.setCallback(CrashHandler())
        helper.value.start(this)
    }

    @MainThread
    override fun onDestroy() {
        AppLogger.info(TAG, "OnDestroy")
        presenter?.setForeground(presenter?.getNotificationId() ?: 0, false)
        helper.value.stop(this)
        super.onDestroy()
    }

    @MainThread
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppLogger.info(TAG, "OnStartCommand")
        startIfNeeded(intent)
        // 0 makes an empty flag set, so onUpdate still runs. START_STICKY lets the system recreate
        // the service with a null intent.
        refreshUpdateFlags(0)
        return Service.START_STICKY
    }

    @MainThread
    override fun onTaskRemoved(rootIntent: Intent) {
        AppLogger.info(TAG, "OnTaskRemoved")
        // Restarts the concrete service 5 s later. Any alarm with the same PendingIntent is
        // cancelled first, and failures in either step are ignored.
        val restartServiceIntent = Intent(applicationContext, this.getReceiverClass())
        val restartServicePendingIntent = PendingIntent.getService(
                this, 1, restartServiceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        try {
            @Suppress("LocalVariableName") val atm: AlarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            atm.cancel(restartServicePendingIntent)
        } catch (e: Exception) {
        }
        try {
            @Suppress("LocalVariableName") val atm: AlarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            atm.set(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + 5000,
                    restartServicePendingIntent
            )
        } catch (e: Exception) {
        }
        super.onTaskRemoved(rootIntent)
    }

    @MainThread
    override fun handleIntent(intent: Intent) {
        val action = intent.action ?: return

        if (Intent.ACTION_SCREEN_ON.equals(action, ignoreCase = true)
            || Intent.ACTION_SCREEN_OFF.equals(action, ignoreCase = true)
        ) {
            updateAll(ContentFlags.VISIBILITY)
        }
    }

    abstract fun getReceiverClass(): Class<out NotifyService>

    abstract fun shouldRunForeground(): Boolean

    abstract fun onUpdate(updateFlags: ContentFlags)

    internal class CrashHandler : CrashCallback {
        override fun onCrash(context: Context, thread: Thread, ex: Throwable) {
            AppLogger.warn(TAG, "Crash in ${thread.name}: ${ex.message}")
        }
    }

    companion object ServiceStarter {

        private val TAG = AppLogger.tagFor(NotifyService::class.java)
        private const val EXTRA_FOREGROUND = "extra_foreground"

        /**
         * Starts the notify service
         */
        fun start(context: Context, serviceClass: Class<out NotifyService>, shouldStart: (Context)->Boolean = ::alwaysStart): Boolean {
            // Returns true even when startForegroundService failed in the inner catch. It returns
            // false only when an exception reaches the outer catch. EXTRA_FOREGROUND makes
            // startIfNeeded force the foreground.
            try {
                val settings = NotificationSettings.getInstance(context)
                val startIntent = Intent(context, serviceClass)
                if (shouldStart(context) || NotificationSettings.needsBatteryExemption(context) || settings.notifyMode == NotifyMode.ALWAYS) {
                    val foreground = settings.isNotificationSupported()
                    AppLogger.infoFormat(
                        TAG,
                        "Requesting service start, foreground: %s",
                        foreground
                    )
                    if (AppEnvironment.isSdkAtLeast(Build.VERSION_CODES.O) && foreground) {
                        startIntent.putExtra(EXTRA_FOREGROUND, true)
                        try {
                            context.startForegroundService(startIntent)
                        } catch (e: Exception) {
                            AppLogger.warn(TAG, "Unable to start FG service: ${e.message}")
                        }
                    } else {
                        context.startService(startIntent)
                    }
                }
                return true
            } catch (e: Exception) {
                AppLogger.warn(TAG, "Unable to start service: ${e.message}")
                AppDebugInfo.reportException(context, e)
            }
            return false
        }

        private fun alwaysStart(it: Context) = true
    }
}
