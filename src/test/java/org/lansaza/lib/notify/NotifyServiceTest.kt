/*
 * Robolectric tests that drive the notification service from app start to a drawn notification.
 * startService sets the notification mode, prepares the application and builds the service from
 * the start intent the app queued. savePreset writes a preset for variant 1 and broadcasts the
 * reload action. awaitNotification then polls notification id 1, idling the main looper, until a
 * predicate holds. The notification's RemoteViews are inflated and pixels of the content
 * ImageView's bitmap are checked for red or green. The @After hook resets process-wide handlers
 * and singletons so one test's state does not reach the next.
 */
package org.lansaza.lib.notify

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.NotificationSettings
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.AppSettings
import org.lansaza.lib.BaseApplication
import org.lansaza.lib.extensions.prepare
import org.lansaza.lib.KContext
import org.lansaza.lib.KProxyShortcut
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.utils.resetLazyValues
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The notification service posts the courtesy notification, then the preset drawn as RemoteViews. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NotifyServiceTest {

    /**
     * The shadow of this NotificationManager is what exposes posted notifications by id to
     * awaitNotification.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val nm = app.getSystemService(NotificationManager::class.java)!!

    @After
    fun removeProcessHandlers() {
        // These handlers, the broker singleton and the lazy values are process-wide, so without
        // this reset a later test would run against objects built for this one.
        Thread.setDefaultUncaughtExceptionHandler(null)
        RxJavaPlugins.reset()
        BrokerManager.clearInstance()
        resetLazyValues(NotifyPresenter, NotificationSettings)
    }

    /**
     * Polls until test passes or about ten seconds go by, idling the main looper and sleeping 50
     * ms each pass so that work posted from other threads is delivered. The predicate sees null
     * while nothing is posted yet. On timeout it still returns the current notification, so the
     * caller's assertion is the one that fails.
     */
    private fun awaitNotification(test: (Notification?) -> Boolean): Notification? {
        val deadline = System.currentTimeMillis() + 10_000
        while (!test(shadowOf(nm).getNotification(1)) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        return shadowOf(nm).getNotification(1)
    }

    /** The service as the app start asks for it (with the mode set to always). */
    private fun startService(): AppNotifyService {
        // The mode is written before prepare, so the app start sees ALWAYS and queues the service
        // start that the next line looks for.
        NotificationSettings.getInstance(app).setString(NotificationSettings.modeKey, "ALWAYS")
        (app as BaseApplication).prepare()
        // Drains started-service intents until one targets AppNotifyService; generateSequence ends
        // at the first null, so first throws if the app never asked for the service.
        val intent: Intent = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == AppNotifyService::class.java.name }
        // Builds the service with that intent, then runs create and a start command with flags 0
        // and start id 1.
        return Robolectric.buildService(AppNotifyService::class.java, intent).create().startCommand(0, 1).get()
    }

    /** The editor saves a preset for notification 1 and sends the reload command it sends on save. */
    private fun savePreset(root: String) {
        // Variant id 1 matches the notificationId extra in the broadcast and the id that
        // awaitNotification reads. The JSON wraps the root in preset_info and preset_root.
        val state = KContext.RenderState().apply { setVariantId(1) }
        AppSettings.getInstance(app).openConfigOutput(state).use {
            it.write("""{"preset_info":{"title":"N","version":17},"preset_root":$root}""".toByteArray())
        }
        app.sendBroadcast(Intent("org.lansaza.actions.RELOAD").setPackage(app.packageName)
            .putExtra("org.lansaza.extra.notificationId", 1))
    }

    /** The notification's views as the system shows them. */
    private fun shown(n: Notification): View = n.contentView.apply(app, FrameLayout(app))

    /**
     * The !! and the cast make the test fail if the content view is missing or holds a drawable
     * other than a bitmap.
     */
    private fun drawn(views: View): Bitmap =
        (views.findViewById<ImageView>(org.lansaza.engine.R.id.content)!!.drawable as BitmapDrawable).bitmap

    /**
     * Thresholds leave room for blended edges. For example, paint #FFFF0000 gives red 255 and
     * green 0, so isRed holds. The background #FF336699 has red 0x33 = 51, so it does not.
     */
    private fun isRed(c: Int) = Color.red(c) > 200 && Color.green(c) < 60
    private fun isGreen(c: Int) = Color.green(c) > 200 && Color.red(c) < 60

    @Test
    fun courtesyNotificationThenThePresetsViews() {
        // The first post is the courtesy notification: a titled notification with no custom
        // contentView, sent before any preset exists.
        val service = startService()
        val courtesy = awaitNotification { it != null }
        assertEquals(app.getString(resources.R.string.notification_courtesy_title),
            courtesy!!.extras.getString(Notification.EXTRA_TITLE))
        assertNull(courtesy.contentView)
        // posted on the app's notification channel
        val channel = NotificationSettings.getInstance(app).notificationTag
        assertEquals(channel, courtesy.channelId)
        assertNotNull(nm.getNotificationChannel(channel))

        // a red shape at the top left on a blue background
        savePreset("""{"background_color":"#FF336699","viewgroup_items":[{"internal_type":"ShapeModule",
            "shape_width":100,"shape_height":100,"paint_color":"#FFFF0000","position_anchor":"TOPLEFT"}]}""")
        // The courtesy notification has a null contentView, so a non-null one marks the preset's
        // rendering.
        val drawn = awaitNotification { it?.contentView != null }
        val bitmap = drawn(shown(drawn!!))
        // Pixel (2,2) lies inside the 100 by 100 shape anchored top left. The pixel 2 px in from
        // the bottom right corner should show the blue background instead.
        assertTrue(isRed(bitmap.getPixel(2, 2)))
        assertTrue(!isRed(bitmap.getPixel(bitmap.width - 2, bitmap.height - 2)))
        service.onDestroy()
    }

    /** A notification service whose update hook counts its calls. */
    class CountingNotifyService : NotifyService() {
        var updates = 0
        override fun getReceiverClass(): Class<out NotifyService> = CountingNotifyService::class.java
        override fun shouldRunForeground() = true
        override fun onUpdate(updateFlags: ContentFlags) { updates++ }
        override fun setGlobalValue(name: String, value: Any) {}
        override fun reloadPresets() {}
    }

    @Test
    fun aStartCommandRunsTheUpdateHookOnce() {
        // The count is read after create, since create may call the hook itself; the assertion is
        // relative to that value.
        val service = Robolectric.buildService(CountingNotifyService::class.java).create().get()
        val before = service.updates
        service.onStartCommand(null, 0, 1)
        assertEquals(before + 1, service.updates)
        service.onDestroy()
    }

    @Test
    fun aTapOnTheNotificationRunsTheModulesTouchAction() {
        val service = startService()
        awaitNotification { it != null }
        // a shape that flips a switch global on a tap, its colour a formula on that global
        savePreset("""{"globals_list":{"sw":{"type":"SWITCH","value":"0"}},"viewgroup_items":[{"internal_type":"ShapeModule",
            "internal_id":"s1","shape_width":100,"shape_height":100,"position_anchor":"TOPLEFT","paint_color":"#FFFF0000",
            "internal_toggles":{"paint_color":10},"internal_formulas":{"paint_color":"${'$'}if(gv(sw) = 1, #FF00FF00, #FFFF0000)${'$'}"},
            "internal_events":[{"type":"SINGLE_TAP","action":"SWITCH_GLOBAL","switch":"sw"}]}]}""")
        // The first RemoteViews object is kept so that a redraw can be told apart by identity.
        val drawn = awaitNotification { it?.contentView != null }!!.contentView
        val views = shown(awaitNotification { it?.contentView != null }!!)

        // the shape's touch area sends the tap through the click activity
        val touch = views.findViewById<ViewGroup>(org.lansaza.engine.R.id.touch_container)!!
        // Exactly one touch child, for the one shape that has a SINGLE_TAP event.
        assertEquals(1, touch.childCount)
        // performClick fires the area's pending intent. The resulting activity intent is picked
        // out of the started activities and handed to NotifyClickActivity, which delivers the tap.
        touch.getChildAt(0).findViewById<View>(org.lansaza.engine.R.id.touch_area)!!.performClick()
        val click = generateSequence { shadowOf(app).nextStartedActivity }
            .first { it.component?.className == NotifyClickActivity::class.java.name }
        Robolectric.buildActivity(NotifyClickActivity::class.java, click).create()

        // the switched global redraws the views with the colour its formula now gives (the builder
        // posts the same Notification object again)
        val after = awaitNotification { it?.contentView !== drawn && isGreen(drawn(shown(it!!)).getPixel(2, 2)) }
        // A new contentView plus green at (2,2) means gv(sw) now reads 1, so the $if picked
        // #FF00FF00 instead of #FFFF0000.
        assertTrue(after!!.contentView !== drawn)
        assertTrue(isGreen(drawn(shown(after)).getPixel(2, 2)))
        service.onDestroy()
    }

    @Test
    fun aGlobalSwitchedFromAShortcutRedrawsTheNotification() {
        val service = startService()
        awaitNotification { it != null }
        // a shape whose colour is a formula on a switch global
        savePreset("""{"globals_list":{"sw":{"type":"SWITCH","value":"0"}},"viewgroup_items":[{"internal_type":"ShapeModule",
            "internal_id":"s1","shape_width":100,"shape_height":100,"position_anchor":"TOPLEFT","paint_color":"#FFFF0000",
            "internal_toggles":{"paint_color":10},"internal_formulas":{"paint_color":"${'$'}if(gv(sw) = 1, #FF00FF00, #FFFF0000)${'$'}"}}]}""")
        // The global starts at value "0", so the formula gives #FFFF0000 and the top-left pixel is
        // red before the shortcut runs.
        assertTrue(isRed(drawn(shown(awaitNotification { it?.contentView != null }!!)).getPixel(2, 2)))

        // a launcher shortcut switches the global (the command reaches the service's receiver)
        Robolectric.buildActivity(KProxyShortcut::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("kustom://global/sw/1"))).create()
        // The shortcut's URI names the global sw and the value 1. Polling waits until the service
        // has received the command and reposted a view whose top-left pixel is green.
        val after = awaitNotification { it?.contentView != null && isGreen(drawn(shown(it)).getPixel(2, 2)) }
        assertTrue(isGreen(drawn(shown(after!!)).getPixel(2, 2)))
        service.onDestroy()
    }

    @Test
    fun theNotificationIdGivenToTheForegroundIsNoServiceType() {
        // The service is built but never created, so only startForegroundTask drives it into the
        // foreground.
        val service = Robolectric.buildService(CountingNotifyService::class.java).get()
        val presenter = NotifyPresenter.getInstance(service)
        presenter.startForegroundTask(service, true, presenter.getNotificationId(), true)
        val deadline = System.currentTimeMillis() + 10_000
        // the foreground starts on the presenter's queue (a shadowed service's type reads 0 until then)
        while (service.foregroundServiceType == 0 && System.currentTimeMillis() < deadline) {
            // The loop only waits, with no looper idling, since the work runs on the presenter's
            // queue. If the deadline passes, the assertions below fail instead.
            Thread.sleep(50)
        }
        assertEquals(1, shadowOf(service).lastForegroundNotificationId)
        // The id the presenter handed over is 1, and the type recorded is the manifest-declared
        // one rather than a specific service type.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST, service.foregroundServiceType)
    }
}
