/*
 * Runs NetworkUpdateJob through WorkManager and waits for its WorkInfo by polling while it drains
 * the main looper. The forced-run test serves canned reverse-geocoding and weather JSON from a
 * loopback HttpServer and points the weather prefs at it. It then checks that location 1 in the
 * broker picks up the served temperature. The other test removes the active network and checks
 * that the job still succeeds and broadcasts ACTION_NETWORK_MISSING. Cleanup clears the broker
 * singleton, drains the looper, stops the server and resets the RxJava and uncaught-exception
 * hooks, so no state carries into the next test.
 */
package org.lansaza.lib.scheduler

import android.net.ConnectivityManager
import android.os.Looper
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.sun.net.httpserver.HttpServer
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.WeatherPrefs
import org.lansaza.lib.UpdateReceiver
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.LocationBroker
import org.lansaza.lib.options.ReverseGeocoderSource
import org.lansaza.lib.options.WeatherSource
import org.lansaza.lib.remoteconfig.RemoteConfigBase
import org.lansaza.lib.remoteconfig.RemoteConfigHolder2
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The network update job, run by WorkManager: a forced run refreshes the weather of the places the location broker serves. */
@RunWith(RobolectricTestRunner::class)
class NetworkUpdateJobTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Port 0 lets the OS pick a free port, and the real one is read back from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    @After
    fun stop() {
        // The broker is cleared first, then the looper is idled so main-thread work already queued
        // still runs before the server stops.
        BrokerManager.clearInstance()
        shadowOf(Looper.getMainLooper()).idle()
        server.stop(0)
        Thread.setDefaultUncaughtExceptionHandler(null)
        RxJavaPlugins.reset()
    }

    private fun run(vararg force: String): WorkInfo {
        // Each name passed in becomes a boolean input key set to true, so run() with no names
        // sends empty input data.
        val input = Data.Builder().apply { force.forEach { putBoolean(it, true) } }.build()
        val request = OneTimeWorkRequest.Builder(NetworkUpdateJob::class.java).setInputData(input).build()
        val work = WorkManager.getInstance(app)
        work.enqueue(request)
        val deadline = System.currentTimeMillis() + 20_000
        // Polls for up to 20 seconds, idling the main looper on each pass so queued main-thread
        // callbacks run. It returns the first finished state, which may be FAILED or CANCELLED as
        // well as SUCCEEDED.
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            val info = work.getWorkInfoById(request.id).get()
            if (info != null && info.state.isFinished) return info
            Thread.sleep(50)
        }
        throw AssertionError("job did not run")
    }

    @Test
    fun forcedRunRefreshesTheWeatherOfTheBrokersPlace() {
        fun reply(path: String, body: String) = server.createContext(path) { ex ->
            ex.sendResponseHeaders(200, body.toByteArray().size.toLong())
            ex.responseBody.use { it.write(body.toByteArray()) }
        }
        reply("/reverse", """{"address": {"city": "Milano"}}""")
        reply("/data", """{"cod": 200, "name": "Milano", "weather": [{"id": 500, "description": "light rain", "main": "Rain"}],
            "main": {"temp": 11.5, "humidity": 90}, "list": []}""")
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"
        WeatherPrefs.Statics.get(app).apply {
            setWeatherProvider(WeatherSource.OWM)
            setReverseGeocoder(ReverseGeocoderSource.OSM)
            putString(WeatherPrefs.OSM_URL_KEY, base)
            // The weather base gets "/data/2.5" appended, so weather requests fall under the
            // "/data" context registered above.
            putString(WeatherPrefs.WEATHER_URL_KEY, "$base/data/2.5")
            putString(WeatherPrefs.AIR_QUALITY_URL_KEY, base)
            setLocation(1, """{"name": "Milano", "latitude": 45.46, "longitude": 9.19, "timezoneid": "Europe/Rome"}""")
        }
        (RemoteConfigHolder2.getInstance(app) as RemoteConfigBase).putOverride("data_alt_one_main", "good")
        // Rx IO work runs on the trampoline scheduler, which executes it on the calling thread
        // rather than a background pool.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }

        // The instance is cleared again so the broker is built fresh and reads the prefs set
        // above.
        BrokerManager.clearInstance()
        val broker = BrokerManager.getInstance(app).getBroker(BrokerType.LOCATION) as LocationBroker
        shadowOf(Looper.getMainLooper()).idle()
        // The temperature must not already be 11.5, otherwise the check after the job would prove
        // nothing.
        assertTrue(broker.getLocation(1).weather.current?.temperature != 11.5f)

        assertEquals(WorkInfo.State.SUCCEEDED, run("force_location", "force_all").state)
        assertEquals(11.5f, broker.getLocation(1).weather.current!!.temperature)
    }

    @Test
    fun runWithoutNetworkReportsTheMissingNetwork() {
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // The current network is saved and restored in finally, so later tests still see a
        // connection even if an assertion fails.
        val network = app.getSystemService(ConnectivityManager::class.java)!!.activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        try {
            // The job ends SUCCEEDED even with no network, and reports the problem by broadcast
            // instead.
            assertEquals(WorkInfo.State.SUCCEEDED, run().state)
            assertTrue(shadowOf(app).broadcastIntents.any { it.action == UpdateReceiver.ACTION_NETWORK_MISSING })
        } finally {
            connectivity.setActiveNetworkInfo(network)
        }
    }
}
