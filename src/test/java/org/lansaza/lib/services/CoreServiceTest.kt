/*
 * Drives the core service through its binder against local HTTP servers, and through the
 * broadcasts it receives. startProviders sets up the servers and settings, then startService
 * creates the service and wraps its binder. The tests store a location fix, send variable,
 * automation or clock-tick broadcasts, and read the results back through the binder. The location
 * and traffic tests then hand that same binder to the bind-service shadow, so formula brokers read
 * the service's data: they evaluate once to start the bind, idle the main looper, and evaluate
 * again. The Rx scheduler hooks and the service controller are shared state that @After undoes.
 */
package org.lansaza.lib.services

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.NotificationSettings
import org.lansaza.config.WeatherPrefs
import org.lansaza.lib.AppEnvironment
import org.lansaza.lib.UpdateReceiver
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerTestContext
import org.lansaza.lib.brokers.NoLiveWallpaper
import org.lansaza.lib.parser.ExpressionTemplate
import org.lansaza.lib.tasker.TaskerBundleUtils
import org.lansaza.lib.location.LocationData
import org.lansaza.lib.options.ReverseGeocoderSource
import org.lansaza.lib.options.WeatherSource
import org.lansaza.lib.remoteconfig.RemoteConfigBase
import org.lansaza.lib.remoteconfig.RemoteConfigHolder2
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowTrafficStats
import org.joda.time.DateTime
import java.time.Duration

/** A location fix through the core service's binder brings the address and the weather (OSM and OWM on loopback). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NoLiveWallpaper::class])
class CoreServiceTest {

    private var controller: ServiceController<CoreService>? = null

    /** The service's cache read and writes run on the calling thread, so none outlives the test. */
    @Before
    fun runWorkerInline() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun removeProcessHandlers() {
        // Destroying first runs the service's teardown while the test's scheduler hooks are still
        // in place; the resets then keep the process-wide crash handler and Rx hooks from reaching
        // later tests in the same JVM.
        controller?.destroy()
        Thread.setDefaultUncaughtExceptionHandler(null)
        RxJavaPlugins.reset()
    }

    private fun startService(): ICoreService {
        // create() runs the service's onCreate before any binder call; onBind gets an empty Intent
        // and asInterface wraps the binder it returns.
        controller = Robolectric.buildService(CoreService::class.java).create()
        return ICoreService.CoreServiceStub.asInterface(controller!!.get().onBind(Intent()))
    }

    /**
     * One body answers every weather request, so it carries current-condition fields at the top
     * level and also a one-entry list; 21.5 is read back as the current temperature and "clear
     * sky" as the condition.
     */
    private val owm = """{"cod": 200, "name": "Testville", "weather": [{"id": 800, "description": "clear sky", "main": "Clear"}],
        "main": {"temp": 21.5, "humidity": 40}, "list": [{"dt": 1700000000, "temp": {"max": 25, "min": 10},
        "weather": [{"id": 800, "description": "clear sky", "main": "Clear"}], "main": {"temp": 21.5}}]}"""

    /**
     * Holds each weather request's key, taken as everything after APPID= in the query, so a match
     * on "good" also needs APPID to be the last parameter.
     */
    private val keys = ArrayList<String>()
    /**
     * Applies to /feed only; the test sets it to 500 to make the next air-quality refresh fail.
     */
    private var aqStatus = 200

    /** OSM, OWM and WAQI stand-ins on loopback, with the settings pointing the providers at them. */
    private fun startProviders(): HttpServer {
        // Port 0 lets the system pick a free port, which is read back through server.address;
        // backlog 0 takes the default.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Contexts match by path prefix, so "/data" also answers requests under "/data/2.5". The
        // body is built before the headers because its byte length is sent as the content length,
        // and closing the body stream ends the exchange.
        fun reply(path: String, body: (HttpExchange) -> String) = server.createContext(path) { ex ->
            val bytes = body(ex).toByteArray()
            ex.sendResponseHeaders(if (path == "/feed") aqStatus else 200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        reply("/reverse") { """{"address": {"city": "Milano"}}""" }
        reply("/data") { keys.add(it.requestURI.query.substringAfter("APPID=")); owm }
        reply("/feed") { """{"status": "ok", "data": {"aqi": 42, "iaqi": {"pm25": {"v": 12}}, "city": {"name": "Milano Centro"}}}""" }
        server.start()
        val app = RuntimeEnvironment.getApplication()
        val base = "http://127.0.0.1:${server.address.port}"
        // Each provider's base URL points at this server: the weather one under "/data/2.5" and
        // the air-quality one at the root, where "/feed" answers.
        WeatherPrefs.Statics.get(app).apply {
            setWeatherProvider(WeatherSource.OWM)
            setReverseGeocoder(ReverseGeocoderSource.OSM)
            putString(WeatherPrefs.OSM_URL_KEY, base)
            putString(WeatherPrefs.WEATHER_URL_KEY, "$base/data/2.5")
            putString(WeatherPrefs.AIR_QUALITY_URL_KEY, base)
        }
        (RemoteConfigHolder2.getInstance(app) as RemoteConfigBase).apply {
            putOverride("data_alt_one_main", "good")
            putOverride("data_alt_five_main", "aq")
        }
        return server
    }

    @Test
    fun locationFixBringsAddressWeatherAndAirQualityFromLoopbackProviders() {
        val server = startProviders()
        try {
            val binder = startService()
            binder.getLocation(0)
            // The fix carries coordinates and a time zone; storeLocation reports true when it
            // accepts the fix.
            assertTrue(binder.storeLocation(0, LocationData(true).apply { setCoordinates(45.46, 9.19, "Europe/Rome") }))
            // The io scheduler runs inline, so these loads finish before they return; both return
            // null here, and their results are read back through getLocation.
            assertNull("address found", binder.loadLocation(0))
            assertNull(binder.loadAirQuality(0))

            val location = binder.getLocation(0)
            // Each value traces to one reply: the city from /reverse, main.temp from the weather
            // body, and the city name from /feed.
            assertEquals("Milano", location.address.locality)
            assertEquals(21.5f, location.weather.current!!.temperature)
            assertEquals(listOf("good"), keys.distinct())
            assertEquals("Milano Centro", location.airQuality?.station)

            // A server error on the next refresh keeps the air quality already held
            aqStatus = 500
            binder.loadAirQuality(0)
            assertEquals("Milano Centro", binder.getLocation(0).airQuality?.station)

            // The formulas read the same place through the location broker bound to the service.
            val app = RuntimeEnvironment.getApplication()
            // From here on, binding CoreService in the test context connects to this running
            // instance's binder, not to a new service.
            shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, CoreService::class.java), controller!!.get().onBind(Intent()))
            // Dropping the cached brokers makes the next ones bind again through that shadow.
            BrokerManager.clearInstance()
            val ctx = BrokerTestContext(app)
            // The first evaluation starts the binding and its result is discarded; idling the main
            // looper delivers the connection, so the second evaluation sees the data.
            ExpressionTemplate(ctx).setText("\$li(loc)$").evaluate()
            shadowOf(Looper.getMainLooper()).idle()
            // "clear sky" is the weather's description, not its "Clear" main field.
            assertEquals("Milano|clear sky|Milano Centro", ExpressionTemplate(ctx).setText("\$li(loc)$|\$wi(cond)$|\$aq(station)$").evaluate())
            // Cleared again so the bound brokers don't reach the next test.
            BrokerManager.clearInstance()
        } finally {
            // A delay of 0 stops the server at once; it sits in finally so a failed assertion
            // still frees the port.
            server.stop(0)
        }
    }

    @Test
    fun visibleBrokersScheduleThePeriodicNetworkUpdate() {
        val app = RuntimeEnvironment.getApplication()
        try {
            BrokerManager.clearInstance()
            // Marking the brokers visible enqueues the work; get() waits for the query, and
            // single() fails on zero entries or on several under that name.
            BrokerManager.getInstance(app).setVisible(true)
            val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("NetworkUpdate").get().single()
            assertEquals(WorkInfo.State.ENQUEUED, work.state)
            // The repeat interval must equal the refresh period from the notification settings.
            assertEquals(NotificationSettings.get(app).weatherRefreshMillis, work.periodicityInfo!!.repeatIntervalMillis)
        } finally {
            BrokerManager.clearInstance()
        }
    }

    @Test
    fun variablesOtherAppsSendAreKeptUnlessMalformed() {
        val app = RuntimeEnvironment.getApplication()
        val binder = startService()
        val send = Intent("org.lansaza.action.SEND_VAR").putExtra("org.lansaza.action.EXT_NAME", "ext")
        // Intent(send) copies the shared action and EXT_NAME, so each broadcast adds its own
        // extras without changing send; the Int value 5 is read back as the string "5".
        app.sendBroadcast(Intent(send).putExtra("org.lansaza.action.VAR_NAME", "a").putExtra("org.lansaza.action.VAR_VALUE", 5))
        // Arrays of different lengths are ignored as a whole
        app.sendBroadcast(Intent(send).putExtra("org.lansaza.action.VAR_NAME_ARRAY", arrayOf("b", "c"))
            .putExtra("org.lansaza.action.VAR_VALUE_ARRAY", arrayOf("1")))
        // sendBroadcast queues delivery on the main looper, so nothing is received until this
        // idle.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("5", binder.getBroadcastEntry("ext", "a")?.value)
        // "b" is absent because the whole mismatched pair of arrays was dropped.
        assertNull(binder.getBroadcastEntry("ext", "b"))
    }

    @Test
    fun automationAppSettingSetsItsVariableOrAsksForThePresetLoad() {
        val app = RuntimeEnvironment.getApplication()
        val binder = startService()
        val fire = Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING")
        val extra = "com.twofortyfouram.locale.intent.extra.BUNDLE"
        val preset = "kfile://org.lansaza.wallpaper/wallpapers/a.klwp"
        // One fire broadcast carries a variable bundle and the other a preset bundle with widget
        // id 3.
        app.sendBroadcast(Intent(fire).putExtra(extra, TaskerBundleUtils.createVariableBundle(app, "mood", "happy")))
        app.sendBroadcast(Intent(fire).putExtra(extra, TaskerBundleUtils.createPresetBundle(app, preset, 3)))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("happy", binder.getBroadcastEntry("tasker", "mood")?.value)
        // broadcastIntents also holds the two fire intents sent here, so the filter on the load
        // action picks out the one the service sent; getIntExtra defaults to -1, so a missing
        // widget id fails against 3.
        val load = shadowOf(app).broadcastIntents.single { it.action == UpdateReceiver.loadPresetActionForType(AppEnvironment.getEnvType()) }
        assertEquals(preset, load.getStringExtra(UpdateReceiver.EXTRA_PRESET_URI))
        assertEquals(3, load.getIntExtra(UpdateReceiver.EXTRA_WIDGET_ID, -1))
    }

    @Test
    fun trafficBetweenTwoSamplesIsCountedForTheDay() {
        // Computation work also runs inline for this test; RxJavaPlugins.reset in @After undoes
        // it.
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        val app = RuntimeEnvironment.getApplication()
        val binder = startService()
        fun sample(rx: Int, tx: Int) {
            ShadowTrafficStats.setTotalRxBytes(rx)
            ShadowTrafficStats.setTotalTxBytes(tx)
            // Samples less than a second apart are skipped
            Thread.sleep(1100)
            // Each sample moves the shadow clock by 2 s, while the real sleep covers 1.1 s.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
            // Each tick broadcast makes the service sample the totals set just above.
            app.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Checks that the service registered for clock ticks before the test relies on them.
        assertTrue(shadowOf(app).registeredReceivers.any { it.intentFilter.hasAction(Intent.ACTION_TIME_TICK) })
        // The first sample is only the baseline; the second adds 4000 − 1000 = 3000 received and
        // 700 − 500 = 200 sent.
        sample(1000, 500)
        sample(4000, 700)
        // The range runs from today's local midnight to the next one, which holds both samples.
        val day = DateTime().withTimeAtStartOfDay()
        val info = binder.getTrafficInfo(day.millis, day.plusDays(1).millis)
        assertEquals(3000L, info.totalRx)
        assertEquals(200L, info.totalTx)
        // ts() over a range reads the same history through the traffic broker bound to the service.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, CoreService::class.java), controller!!.get().onBind(Intent()))
        BrokerManager.clearInstance()
        val ctx = BrokerTestContext(app)
        // The same discard-then-idle pattern binds the traffic broker, and the two formulas then
        // read 3000 and 200.
        ExpressionTemplate(ctx).setText("\$ts(trx, b, 0h0m0s)$").evaluate()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("3000 200", ExpressionTemplate(ctx).setText("\$ts(trx, b, 0h0m0s)$ \$ts(ttx, b, 0h0m0s)$").evaluate())
        BrokerManager.clearInstance()
    }
}
