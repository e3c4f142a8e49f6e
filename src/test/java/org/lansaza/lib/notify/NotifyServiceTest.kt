package org.lansaza.lib.notify

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.NotificationSettings
import org.lansaza.lib.AppSettings
import org.lansaza.lib.BaseApplication
import org.lansaza.lib.extensions.prepare
import org.lansaza.lib.KContext
import org.lansaza.lib.brokers.BrokerManager
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The notification service posts the courtesy notification, then the preset drawn as RemoteViews. */
@RunWith(RobolectricTestRunner::class)
class NotifyServiceTest {

    @After
    fun removeProcessHandlers() {
        Thread.setDefaultUncaughtExceptionHandler(null)
        RxJavaPlugins.reset()
        BrokerManager.clearInstance()
    }

    private fun awaitNotification(nm: NotificationManager, test: (Notification?) -> Boolean): Notification? {
        val deadline = System.currentTimeMillis() + 10_000
        while (!test(shadowOf(nm).getNotification(1)) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        return shadowOf(nm).getNotification(1)
    }

    @Test
    fun courtesyNotificationThenThePresetsViews() {
        val app = RuntimeEnvironment.getApplication()
        NotificationSettings.getInstance(app).setString(NotificationSettings.modeKey, "ALWAYS")
        // The app start asks for the service the way the code starts it (here with the mode set)
        (app as BaseApplication).prepare()
        val intent: Intent = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == AppNotifyService::class.java.name }
        val service = Robolectric.buildService(AppNotifyService::class.java, intent).create().startCommand(0, 1).get()
        val nm = app.getSystemService(NotificationManager::class.java)!!

        val courtesy = awaitNotification(nm) { it != null }
        assertEquals(app.getString(resources.R.string.notification_courtesy_title),
            courtesy!!.extras.getString(Notification.EXTRA_TITLE))
        assertNull(courtesy.contentView)

        // The editor saves a preset for notification 1, then the load command reaches the service
        val state = KContext.RenderState().apply { setVariantId(1) }
        AppSettings.getInstance(app).openConfigOutput(state).use {
            it.write("""{"preset_info":{"title":"N","version":17},"preset_root":{"background_color":"#FF336699"}}""".toByteArray())
        }
        service.loadPreset(null, 0, 1, false)
        val drawn = awaitNotification(nm) { it?.contentView != null }
        assertNotNull("the preset's RemoteViews", drawn!!.contentView)
        service.onDestroy()
    }
}
