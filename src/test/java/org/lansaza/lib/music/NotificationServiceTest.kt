package org.lansaza.lib.music

import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.NotificationBroker
import org.lansaza.lib.services.SBNService
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A notification the listener sees reaches the notification broker through the SBN service. */
@RunWith(RobolectricTestRunner::class)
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
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, NotificationService::class.java).flattenToString())
        val sbn = Robolectric.buildService(SBNService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, SBNService::class.java), sbn.onBind(Intent(app, SBNService::class.java)))
        val listener = Robolectric.buildService(NotificationService::class.java).create().get()

        val posted = Notification.Builder(app, "chat").setContentTitle("Hello").setContentText("World")
            .setSmallIcon(android.R.drawable.ic_dialog_info).build()
        shadowOf(listener).addActiveNotification("com.chat", 7, posted)
        listener.onNotificationPosted(listener.activeNotifications[0])
        BrokerManager.clearInstance()
        val broker = BrokerManager.getInstance(app).getBroker(BrokerType.NOTIFICATION) as NotificationBroker
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Hello", broker.getTitle(0, false))
        assertEquals("World", broker.getText(0, false))
    }
}
