package org.lansaza.lib.services

import android.content.Intent
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.WeatherPrefs
import org.lansaza.lib.location.LocationData
import org.lansaza.lib.options.ReverseGeocoderSource
import org.lansaza.lib.options.WeatherSource
import org.lansaza.lib.remoteconfig.RemoteConfigBase
import org.lansaza.lib.remoteconfig.RemoteConfigHolder2
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A location fix through the core service's binder brings the address and the weather (OSM and OWM on loopback). */
@RunWith(RobolectricTestRunner::class)
class CoreServiceTest {

    @After
    fun removeProcessHandlers() {
        Thread.setDefaultUncaughtExceptionHandler(null)
        RxJavaPlugins.reset()
    }

    private val owm = """{"cod": 200, "name": "Testville", "weather": [{"id": 800, "description": "clear sky", "main": "Clear"}],
        "main": {"temp": 21.5, "humidity": 40}, "list": [{"dt": 1700000000, "temp": {"max": 25, "min": 10},
        "weather": [{"id": 800, "description": "clear sky", "main": "Clear"}], "main": {"temp": 21.5}}]}"""

    @Test
    fun locationFixBringsAddressAndWeatherFromLoopbackProviders() {
        val keys = ArrayList<String>()
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/reverse") { ex ->
            val body = """{"address": {"city": "Milano"}}""".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.createContext("/data") { ex ->
            keys.add(ex.requestURI.query.substringAfter("APPID="))
            val body = owm.toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val app = RuntimeEnvironment.getApplication()
            WeatherPrefs.Statics.get(app).apply {
                setWeatherProvider(WeatherSource.OWM)
                setReverseGeocoder(ReverseGeocoderSource.OSM)
                putString(WeatherPrefs.OSM_URL_KEY, "http://127.0.0.1:${server.address.port}")
                putString(WeatherPrefs.WEATHER_URL_KEY, "http://127.0.0.1:${server.address.port}/data/2.5")
            }
            (RemoteConfigHolder2.getInstance(app) as RemoteConfigBase).putOverride("data_alt_one_main", "good")

            val service = Robolectric.buildService(CoreService::class.java).create().get()
            val binder = ICoreService.CoreServiceStub.asInterface(service.onBind(Intent()))
            binder.getLocation(0)
            assertTrue(binder.storeLocation(0, LocationData(true).apply { setCoordinates(45.46, 9.19, "Europe/Rome") }))
            assertNull("address found", binder.loadLocation(0))
            binder.loadAirQuality(0)

            val location = binder.getLocation(0)
            assertEquals("Milano", location.address.locality)
            assertEquals(21.5f, location.weather.current!!.temperature)
            assertEquals(listOf("good"), keys.distinct())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun variablesOtherAppsSendAreKeptUnlessMalformed() {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(CoreService::class.java).create().get()
        val binder = ICoreService.CoreServiceStub.asInterface(service.onBind(Intent()))
        val send = Intent("org.lansaza.action.SEND_VAR").putExtra("org.lansaza.action.EXT_NAME", "ext")
        app.sendBroadcast(Intent(send).putExtra("org.lansaza.action.VAR_NAME", "a").putExtra("org.lansaza.action.VAR_VALUE", 5))
        // Arrays of different lengths are ignored as a whole
        app.sendBroadcast(Intent(send).putExtra("org.lansaza.action.VAR_NAME_ARRAY", arrayOf("b", "c"))
            .putExtra("org.lansaza.action.VAR_VALUE_ARRAY", arrayOf("1")))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("5", binder.getBroadcastEntry("ext", "a")?.value)
        assertNull(binder.getBroadcastEntry("ext", "b"))
    }
}
