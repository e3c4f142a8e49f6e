/*
 * Drives NotificationService, the notification listener, together with SBNService and the brokers
 * from BrokerManager under Robolectric. Each test lists the listener in the
 * enabled_notification_listeners secure setting and creates SBNService with binds routed to that
 * instance's binder. It then creates the listener and reads state from a NOTIFICATION or MUSIC
 * broker after idling the main looper. BrokerManager is a process singleton and the chosen player
 * lives in AppSettings, so tests clear the broker before and after and reset the player setting
 * afterwards. startListenerAndMusicBroker holds the start order the music tests share.
 */
package org.lansaza.lib.music

import android.app.Application
import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.service.notification.StatusBarNotification
import android.view.KeyEvent
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.lansaza.config.AppSettings
import org.lansaza.lib.brokers.MusicBroker
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerTestContext
import org.lansaza.lib.brokers.NoLiveWallpaper
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.NotificationBroker
import org.lansaza.lib.options.MusicAction
import org.lansaza.lib.services.SBNService
import org.lansaza.lib.content.request.ContentRequestQueue
import org.lansaza.lib.content.resetContentQueue
import org.lansaza.lib.parser.ExpressionContext
import org.lansaza.lib.parser.ExpressionTemplate
import org.robolectric.annotation.Config
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaSessionManager
import org.robolectric.util.ReflectionHelpers

/** A notification, and the playing media session, the listener sees reach their brokers through the SBN service. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NoLiveWallpaper::class])
class NotificationServiceTest {

    @After
    fun removeProcessHandlers() {
        Thread.setDefaultUncaughtExceptionHandler(null)
        RxJavaPlugins.reset()
    }

    @Test
    fun postedNotificationReachesTheBroker() {
        val app = RuntimeEnvironment.getApplication()
        // Another test's application may still hold the broker singleton.
        BrokerManager.clearInstance()
        // Marks NotificationService as an enabled notification listener, as the system setting
        // does on a device.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, NotificationService::class.java).flattenToString())
        val sbn = Robolectric.buildService(SBNService::class.java).create().get()
        // From now on, binds to SBNService get this instance's binder, so the listener and the
        // brokers talk to the same service object.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, SBNService::class.java), sbn.onBind(Intent(app, SBNService::class.java)))
        val listener = Robolectric.buildService(NotificationService::class.java).create().get()

        val posted = Notification.Builder(app, "chat").setContentTitle("Hello").setContentText("World")
            .setSmallIcon(android.R.drawable.ic_dialog_info).build()
        // The notification enters the shadow listener's active list under package com.chat with id
        // 7, and is then delivered by hand as a posted notification.
        shadowOf(listener).addActiveNotification("com.chat", 7, posted)
        listener.onNotificationPosted(listener.activeNotifications[0])
        // Clearing again after the post makes the broker below start only once the notification
        // has been delivered; idling then lets its bind and first update run.
        BrokerManager.clearInstance()
        val broker = BrokerManager.getInstance(app).getBroker(BrokerType.NOTIFICATION) as NotificationBroker
        shadowOf(Looper.getMainLooper()).idle()
        // Index 0 is the only notification posted.
        assertEquals("Hello", broker.getTitle(0, false))
        assertEquals("World", broker.getText(0, false))
    }

    @Test
    fun notificationOfTheChosenPlayerWhileTheSbnServiceIsNotBoundRaisesNoError() {
        val app = RuntimeEnvironment.getApplication()
        BrokerManager.clearInstance()
        AppSettings.get(app).setString(AppSettings.PLAYER_KEY, "com.player")
        val errors = mutableListOf<Throwable>()
        // Errors RxJava cannot deliver land in this list instead of the default handler.
        // Trampoline on the io scheduler runs io work at once on the posting thread, so any error
        // is caught before the assertion.
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        try {
            // The SBN service does not bind: the listener has no interface to send to.
            shadowOf(app).declareComponentUnbindable(ComponentName(app, SBNService::class.java))
            val listener = Robolectric.buildService(NotificationService::class.java).create().get()
            val posted = Notification.Builder(app, "music").setContentTitle("Song")
                .setSmallIcon(android.R.drawable.ic_dialog_info).build()
            // A notification from the chosen player com.player, with id 3; posting it without a
            // bound SBN service must raise no RxJava error.
            listener.onNotificationPosted(StatusBarNotification("com.player", "com.player", 3, null, 0, 0, 0,
                posted, Process.myUserHandle(), System.currentTimeMillis()))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(emptyList<Throwable>(), errors)
        } finally {
            AppSettings.get(app).setString(AppSettings.PLAYER_KEY, "")
            BrokerManager.clearInstance()
        }
    }

    @Test
    fun playingSessionOfTheChosenPlayerReachesTheMusicBroker() {
        val app = RuntimeEnvironment.getApplication()
        BrokerManager.clearInstance()
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, NotificationService::class.java).flattenToString())
        AppSettings.get(app).setString(AppSettings.PLAYER_KEY, "com.player")
        try {
            // A controller on a fresh session token; its package name, metadata and playback state
            // are all set on its shadow rather than through the session.
            val controller = MediaController(app, MediaSession(app, "player").sessionToken)
            shadowOf(controller).apply {
                setPackageName("com.player")
                // Duration is given in milliseconds, so 180 000 ms is the 180 seconds asserted
                // below; the art is a 16 by 16 bitmap filled with red.
                setMetadata(MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song")
                    .putString(MediaMetadata.METADATA_KEY_ARTIST, "Band").putLong(MediaMetadata.METADATA_KEY_DURATION, 180_000)
                    .putBitmap(MediaMetadata.METADATA_KEY_ART, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) })
                    .build())
                // Playing at position 42 000 ms with speed 1.
                setPlaybackState(PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 42_000, 1f).build())
            }
            // The shadow session manager now reports this controller among the active sessions the
            // listener reads.
            shadowOf(app.getSystemService(MediaSessionManager::class.java)).addController(controller)
            val broker = startListenerAndMusicBroker(app)
            assertEquals("Song", broker.trackTitle)
            assertEquals("Band", broker.artist)
            assertEquals(180, broker.durationSeconds)
            assertTrue(broker.isPlaying)
            // The cover named by mi(cover) gives bp() its colours (bp's own example), through the content queue.
            val ctx = BrokerTestContext(app)
            // The template calls bp on the cover image mi(cover). The first evaluate only queues
            // content requests, and the two drains run the queued item and URL requests so the
            // second evaluate has the picture.
            val palette = ExpressionTemplate(ctx).setText("\$bp(dominant, mi(cover), none)$")
            palette.evaluate()
            ContentRequestQueue.drainItems(app, null)
            ContentRequestQueue.drainUrlsStatic(app, null)
            // The palette quantizes each channel to five bits.
            assertEquals("#FFF80000", palette.evaluate(ExpressionContext(ctx, null, null, null), true))
        } finally {
            AppSettings.get(app).setString(AppSettings.PLAYER_KEY, "")
            BrokerManager.clearInstance()
            resetContentQueue()
        }
    }

    @Test
    fun musicTouchActionKeyReachesThePlayer() {
        val app = RuntimeEnvironment.getApplication()
        BrokerManager.clearInstance()
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, NotificationService::class.java).flattenToString())
        AppSettings.get(app).setString(AppSettings.PLAYER_KEY, "com.player")
        try {
            // The same bind routing as startListenerAndMusicBroker, done inline here because no
            // controller is registered.
            val sbn = Robolectric.buildService(SBNService::class.java).create().get()
            shadowOf(app).setComponentNameAndServiceForBindService(
                ComponentName(app, SBNService::class.java), sbn.onBind(Intent(app, SBNService::class.java)))
            // The listener runs, but the player has no media session: the key goes to its media button receiver.
            Robolectric.buildService(NotificationService::class.java).create()
            // The broker rebinds while its first bind is pending (see above).
            shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
            // The broker is made after the listener, then the looper is idled so its bind
            // completes before the action is sent.
            val broker = BrokerManager.getInstance(app).getBroker(BrokerType.MUSIC) as MusicBroker
            shadowOf(Looper.getMainLooper()).idle()
            // What the MUSIC touch action calls for play/pause.
            broker.sendAction(MusicAction.PLAY_PAUSE)

            // Keeps only media-button broadcasts; each must name its target component, or the !!
            // fails, and must carry a KeyEvent extra.
            val keys = shadowOf(app).broadcastIntents.filter { it.action == Intent.ACTION_MEDIA_BUTTON }
                .map { it.component!!.packageName to it.getParcelableExtra(Intent.EXTRA_KEY_EVENT, KeyEvent::class.java)!! }
            // One press is two broadcasts to com.player, in order: key down, then key up.
            assertEquals(listOf("com.player" to KeyEvent.ACTION_DOWN, "com.player" to KeyEvent.ACTION_UP),
                keys.map { it.first to it.second.action })
            // Both halves carry the play/pause key code.
            assertTrue(keys.all { it.second.keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE })
        } finally {
            AppSettings.get(app).setString(AppSettings.PLAYER_KEY, "")
            BrokerManager.clearInstance()
        }
    }

    @Test
    fun pausedPlayersStateFromANewSessionListReachesTheMusicBroker() {
        val app = RuntimeEnvironment.getApplication()
        BrokerManager.clearInstance()
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, NotificationService::class.java).flattenToString())
        AppSettings.get(app).setString(AppSettings.PLAYER_KEY, "com.player")
        try {
            // Both controllers below share this one session token, so the second looks like the
            // same session arriving in a new list.
            val session = MediaSession(app, "player")
            fun pausedController(title: String) = MediaController(app, session.sessionToken).also {
                shadowOf(it).setPackageName("com.player")
                shadowOf(it).setMetadata(MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, title).build())
                // Paused at position 0 with speed 0.
                shadowOf(it).setPlaybackState(PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 0, 0f).build())
            }
            val sessions = shadowOf(app.getSystemService(MediaSessionManager::class.java))
            sessions.addController(pausedController("Song"))
            val broker = startListenerAndMusicBroker(app)
            assertEquals("Song", broker.trackTitle)

            // The system hands each new session list with new controllers, here for the same paused session.
            ReflectionHelpers.getStaticField<MutableList<MediaController>>(ShadowMediaSessionManager::class.java, "controllers").clear()
            sessions.addController(pausedController("Song 2"))
            // Idling delivers the session-list change to the listener and on to the broker.
            shadowOf(Looper.getMainLooper()).idle()
            // The title updates while the state stays paused, so a paused session's metadata still
            // reaches the broker.
            assertEquals("Song 2", broker.trackTitle)
        } finally {
            AppSettings.get(app).setString(AppSettings.PLAYER_KEY, "")
            BrokerManager.clearInstance()
        }
    }

    /** Starts the listener with the SBN service bound, then the music broker, and lets both settle. */
    private fun startListenerAndMusicBroker(app: Application): MusicBroker {
        val sbn = Robolectric.buildService(SBNService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, SBNService::class.java), sbn.onBind(Intent(app, SBNService::class.java)))
        Robolectric.buildService(NotificationService::class.java).create()
        // Lets the listener bind SBNService and read the active sessions before the broker exists.
        shadowOf(Looper.getMainLooper()).idle()

        // A broker made while the services started may be bound to another SBN service instance.
        // The broker rebinds while the first bind is pending: Android's unbind reports no disconnect
        BrokerManager.clearInstance()
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
        val broker = BrokerManager.getInstance(app).getBroker(BrokerType.MUSIC) as MusicBroker
        // Runs the broker's bind and its first state delivery, so the returned broker already
        // holds the controller's title and playback state.
        shadowOf(Looper.getMainLooper()).idle()
        return broker
    }
}
