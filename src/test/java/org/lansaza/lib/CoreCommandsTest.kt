/*
 * Drives UpdateReceiver, the shortcut and trampoline activities, and the broker and
 * content-updater paths inside Robolectric, with a Recorder standing in for the listening service.
 * Property initializers run in declaration order: first the environment, Joda's zone data and a
 * cleared broker manager, then the receiver is started. Each test therefore begins with a live
 * receiver, which @After stops. Broadcasts are handled by idling the main looper after each send,
 * and asynchronous paths are polled against a deadline.
 */
package org.lansaza.lib

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.content.Intent
import android.net.Uri
import java.util.TimeZone
import net.danlew.android.joda.JodaTimeInitializer
import org.joda.time.DateTimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.BuildEnv
import org.lansaza.config.WallpaperSettings
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.utils.ProxyLauncher
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Broadcast commands, shortcuts and the trampoline, as services and other apps send them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CoreCommandsTest {

    /** What a service does with each command (NotifyService and the wallpaper service listen so). */
    private class Recorder : UpdateListener {
        /**
         * One string per callback, in order of arrival; the tests compare these lists.
         */
        val calls = mutableListOf<String>()
        override fun handleIntent(intent: Intent) {
            // Only ACTION_NETWORK_MISSING is recorded, with its action extra and force flag; any
            // other intent leaves no entry.
            if (intent.action == UpdateReceiver.ACTION_NETWORK_MISSING) calls += "missing " +
                intent.getStringExtra(UpdateReceiver.EXTRA_NETWORK_ACTION) + " " +
                intent.getBooleanExtra(UpdateReceiver.EXTRA_NETWORK_FORCE, false)
        }
        override fun setGlobalValue(name: String, value: Any) { calls += "global $name=$value" }
        override fun loadPreset(presetFile: String?, commandWidgetId: Int, commandNotificationId: Int,
                                commandExternalLoad: Boolean) { calls += "load $presetFile $commandWidgetId" }
        override fun refreshUpdateFlags(flags: Long) { calls += "flags $flags" }
        override fun onConfigChanged() { calls += "config" }
        override fun reloadPresets() { calls += "reload" }
        /** Without the updater's flags: its subject replays earlier tests' flags to each new receiver. */
        fun commands() = calls.filterNot { it.startsWith("flags ") }
    }

    // The start's first steps: the environment (a wallpaper build, a service) from the package
    // name, Joda's zone data (JodaTimeInitializer); brokers start with this application.
    private val app = RuntimeEnvironment.getApplication().also {
        AppEnvironment.init(it)
        JodaTimeInitializer().create(it)
        // Drops any broker manager left by an earlier test, so getInstance builds one for this
        // application.
        BrokerManager.clearInstance()
    }
    private val recorder = Recorder()
    // In step with the system zone (else each command first reports a time zone change).
    private val zone = DateTimeZone.setDefault(DateTimeZone.forTimeZone(TimeZone.getDefault()))
    /**
     * Started in the initializer after the lines above, so it sees the prepared environment;
     * stop() unregisters it.
     */
    private val receiver = UpdateReceiver(recorder).apply { start(app) }

    @After
    fun stop() {
        receiver.stop(app)
        BrokerManager.clearInstance()
    }

    private fun send(intent: Intent) {
        app.sendBroadcast(intent)
        // Runs the queued receiver work now, so each command is handled before the next one is
        // sent and the recorded order matches the sending order.
        shadowOf(app.mainLooper).idle()
    }

    @Test
    fun broadcastCommandsReachTheListener() {
        send(Intent("org.lansaza.actions.REFRESH").putExtra("org.lansaza.extra.UPDATE_FLAGS", ContentFlags.FLAG_BATTERY))
        send(Intent("org.lansaza.actions.RELOAD").putExtra("org.lansaza.extra.PRESET_ARCHIVE", "a.zip")
            .putExtra("org.lansaza.extra.widgetId", 4))
        send(Intent(UpdateReceiver.ACTION_SD_CONTENT_CHANGED))
        send(Intent("org.lansaza.actions.ACTION_CONF_CHANGED"))
        // Another variant's global switch is not this receiver's.
        send(Intent(UpdateReceiver.ACTION_SWITCH_GLOBAL + "_other").putExtra(UpdateReceiver.EXTRA_GLOBAL_NAME, "x")
            .putExtra(UpdateReceiver.EXTRA_GLOBAL_VALUE, "1"))
        // Checked on the raw calls, because commands() removes flag entries.
        assertTrue(recorder.calls.toString(), "flags ${ContentFlags.FLAG_BATTERY}" in recorder.calls)
        // Five broadcasts give four commands here; flag entries are filtered out, and the other
        // variant's switch must record no global entry.
        assertEquals(listOf("reload", "load a.zip 4", "reload", "config"), recorder.commands())
    }

    @Test
    fun shortcutUriSwitchesAGlobalThroughTheReceiver() {
        // The global's name and value travel as path segments after the global host.
        val shortcut = Intent(Intent.ACTION_VIEW, Uri.parse("kustom://global/Mode/Night"))
        // The manifest must route this VIEW URI to KProxyShortcut.
        assertEquals(KProxyShortcut::class.java.name,
            app.packageManager.resolveActivity(shortcut, 0)!!.activityInfo.name)
        val activity = Robolectric.buildActivity(KProxyShortcut::class.java, shortcut).create().get()
        shadowOf(app.mainLooper).idle()
        assertTrue(activity.isFinishing)
        // The test expects the name and value lower-cased: Mode/Night arrives as mode=night.
        assertEquals(listOf("global mode=night"), recorder.commands())
        // The shortcut reaches the receiver through a broadcast whose action is the switch action
        // of this build's variant.
        assertEquals(UpdateReceiver.switchGlobalAction(BuildEnv.getInstance().getAppVariant()),
            shadowOf(app).broadcastIntents.last().action)
    }

    @Test
    fun networkUpdateWithoutNetworkTellsTheReceiver() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network info, the device appears offline.
        shadowOf(cm).setActiveNetworkInfo(null)
        // A forced update of the LOCATION broker; the true argument shows up as the force flag
        // recorded below.
        val flags = BrokerManager.getInstance(app).collectUpdates(BrokerType.LOCATION.toString(), true)
        shadowOf(app.mainLooper).idle()
        // With no network, the returned flags are empty.
        assertTrue(flags.isEmpty)
        assertEquals(listOf("missing ${BrokerType.LOCATION} true"), recorder.commands())
    }

    @Test
    fun contentUpdatesReachTheListenerAsFlags() {
        // Dispatches through the shared updater; delivery to the receiver is asynchronous, hence
        // the polling below.
        ContentUpdater.getInstance().dispatchUpdate(ContentFlags(ContentFlags.FLAG_WEATHER))
        // Flags arriving within the service's update interval are merged into one call.
        fun weather() = recorder.calls.any { it.startsWith("flags ") &&
            ContentFlags(it.substring(6).toLong()).hasFlags(ContentFlags.FLAG_WEATHER) }
        // substring(6) skips the "flags " prefix, and hasFlags is used because merged flags may
        // carry other bits besides WEATHER; the loop polls for up to five seconds, idling the
        // looper each round.
        val deadline = System.currentTimeMillis() + 5000
        while (!weather() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(app.mainLooper).idle()
        }
        assertTrue(recorder.calls.toString(), weather())
    }

    @Test
    fun trampolineStartsTheWrappedIntentInItsOwnTask() {
        // Past the first launch (which asks the launcher to lift its 5-second rule) launches go straight.
        WallpaperSettings[app].firstLaunchFlag.set(false)
        // The wrapped intent points at a loopback page; only its data string is checked later.
        ProxyLauncher.launch(app, Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/page")))
        // ProxyLauncher starts the proxy activity, not the wrapped intent itself.
        val proxy = shadowOf(app).nextStartedActivity
        assertEquals(KProxyActivity::class.java.name, proxy.component!!.className)
        val activity = Robolectric.buildActivity(KProxyActivity::class.java, proxy).create().get()
        // Creating the proxy must start the wrapped intent at once.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("http://127.0.0.1/page", started.dataString)
        // FLAG_ACTIVITY_NEW_TASK must be set on the started intent.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // The proxy finishes itself after forwarding.
        assertTrue(activity.isFinishing)
    }
}
