/*
 * Keeps the relay connection running as a foreground service with an ongoing notification that
 * shows the session code and offers close, copy and connect buttons. Creating the service sets up
 * the channel, goes to the foreground, and hands createRelay to RelaySessionStore, which starts a
 * relay if the stored preferences allow it; destroying the service stops that relay. Each new
 * session code comes back through a callback that stores it and redraws the notification. Button
 * taps return to the service as start commands carrying one of three actions.
 */
package org.lansaza.lib.mcphttp.relay

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.widget.Toast
import org.lansaza.app.BuildConfig
import org.lansaza.billing.LicenseManager
import org.lansaza.config.BuildEnv
import org.lansaza.config.DebugSettings
import org.lansaza.lib.mcpcore.ApiContext
import org.lansaza.lib.mcpcore.AppMetadata
import org.lansaza.lib.mcpprovider.McpEditorSessions

/**
 * Foreground service that keeps the Remote Editor connection alive.
 *
 * Displays a persistent notification with the session code and action buttons to close
 * the service, copy the code or open the connect page.
 */
internal class RemoteEditorService : Service() {
    companion object {
        private const val CHANNEL_ID = "remote_editor"
        const val PREFS_NAME = "remote_editor"
        /**
         * The same id is used for startForeground and for every later notify, so each refresh
         * replaces the foreground notification instead of adding a second one.
         */
        private const val NOTIFICATION_ID = 9001
        private const val ACTION_CONNECT = "org.lansaza.relay.ACTION_CONNECT"
        private const val ACTION_COPY = "org.lansaza.relay.ACTION_COPY"
        private const val ACTION_CLOSE = "org.lansaza.relay.ACTION_CLOSE"

        /**
         * Plain startService; unlike startSafely, a failed start is not caught here.
         */
        fun start(context: Context) {
            context.startService(Intent(context, RemoteEditorService::class.java))
        }

        /**
         * The Boolean from tryStart is dropped, so a refused start simply does nothing.
         */
        fun startSafely(context: Context) {
            tryStart { context.startForegroundService(Intent(context, RemoteEditorService::class.java)) }
        }

        /** Runs [start] and reports whether it went through without an [IllegalStateException]. */
        fun tryStart(start: () -> Unit): Boolean {
            return try {
                start()
                true
            } catch (e: IllegalStateException) {
                false
            }
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, RemoteEditorService::class.java))
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * The channel must exist before startForeground posts a notification on it. startForeground
     * runs first, so the service is already in the foreground while the relay is set up.
     */
    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
        startForeground(NOTIFICATION_ID, buildNotification())
        RelaySessionStore.startIfEnabled(getSharedPreferences(PREFS_NAME, MODE_PRIVATE)) { createRelay() }
    }

    override fun onDestroy() {
        RelaySessionStore.stop()
        super.onDestroy()
    }

    /**
     * The relay to the backend, serving the editor the local server serves. Its session is paid
     * for with the licence's purchase: without one no session is created.
     */
    private fun createRelay(): RelayManager {
        val metadata = AppMetadata.provide()
        // The supplier falls back to obtaining the "default_editor" session when ensureEditor
        // returns null.
        val handler = RelayHttpHandler(
            { McpEditorSessions.ensureEditor(applicationContext) ?: McpEditorSessions.obtainEditor(applicationContext, "default_editor") },
            metadata,
            getSharedPreferences("mcp_api_prefs", MODE_PRIVATE),
            ApiContext(BuildEnv.isDebug(), BuildEnv.isExperimental()),
        )
        // The backend URL comes from debug settings, with the build's URL as the default. Purchase
        // details are read through a lambda instead of once here.
        return RelayManager(
            DebugSettings.get(this).relayBackendUrl(BuildConfig.RELAY_BACKEND_URL),
            handler,
            { LicenseManager.getInstance(applicationContext).getPurchaseDetails(applicationContext) },
            metadata.appName,
            packageName,
        ) { code ->
            // The notification shows the new code.
            RelaySessionStore.setSessionCode(getSharedPreferences(PREFS_NAME, MODE_PRIVATE), code)
            getSystemService(NotificationManager::class.java)?.notify(NOTIFICATION_ID, buildNotification())
        }
    }

    /**
     * Close stops the service and returns at once, so the notification is not posted again. Copy
     * and connect do nothing while no session code is known. Every other path ends by redrawing
     * the notification.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_CLOSE -> {
                stopSelf()
                return START_NOT_STICKY
            }
            ACTION_COPY -> {
                val code = getSessionCode()
                if (code != null) {
                    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("Session Code", code))
                    // The toast is posted to the main looper so that it is shown from the main
                    // thread.
                    Handler(Looper.getMainLooper()).post { showCopiedToast() }
                }
            }
            ACTION_CONNECT -> {
                val code = getSessionCode()
                if (code != null) {
                    val url = "https://docs.remote-editor.example/docs/developers/connect/?code=$code"
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    // NEW_TASK is required because the activity is started from a service, not
                    // from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
            }
        }
        getSystemService(NotificationManager::class.java)
            ?.notify(NOTIFICATION_ID, buildNotification())
        return START_NOT_STICKY
    }

    /**
     * Each button gets its own PendingIntent aimed back at this service. The code text falls back
     * to "Connecting…" until a code exists.
     */
    private fun buildNotification(): Notification {
        val code = getSessionCode() ?: "Connecting…"

        val closeIntent = PendingIntent.getService(
            this, 0,
            Intent(this, RemoteEditorService::class.java).setAction(ACTION_CLOSE),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        val copyIntent = PendingIntent.getService(
            this, 1,
            Intent(this, RemoteEditorService::class.java).setAction(ACTION_COPY),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        val connectIntent = PendingIntent.getService(
            this, 2,
            Intent(this, RemoteEditorService::class.java).setAction(ACTION_CONNECT),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        val notification = Notification.Builder(this, CHANNEL_ID)
            .setContentTitle("Remote Editor active")
            .setContentText(code)
            .setSmallIcon(android.R.drawable.ic_menu_share)
            .setOngoing(true)
            .setActions(
                Notification.Action.Builder(null, "Close", closeIntent).build(),
                Notification.Action.Builder(null, "Copy code", copyIntent).build(),
                Notification.Action.Builder(null, "Connect", connectIntent).build(),
            )
            .build()

        return notification
    }

    /**
     * The live relay's token takes priority. The stored code is shown only when there is no
     * current relay or that relay has no token.
     */
    private fun getSessionCode(): String? {
        RelaySessionStore.getCurrent()?.getSessionToken()?.let { return it }
        val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        return RelaySessionStore.getSessionCode(prefs)
    }

    private fun showCopiedToast() {
        Toast.makeText(this, "Session code copied", Toast.LENGTH_SHORT).show()
    }

    /**
     * IMPORTANCE_LOW keeps the ongoing notification quiet. Creating a channel whose id already
     * exists adds no second channel, so this can run on every onCreate.
     */
    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Remote Editor",
            NotificationManager.IMPORTANCE_LOW,
        ).apply {
            description = "Keeps Remote Editor connection alive"
        }
        val manager = getSystemService(NotificationManager::class.java)
        manager?.createNotificationChannel(channel)
    }
}
