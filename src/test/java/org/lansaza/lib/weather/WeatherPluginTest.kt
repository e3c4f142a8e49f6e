/*
 * Under Robolectric, builds CoreService with DARKSKY as the weather provider and OSM reverse
 * geocoding pointed at a loopback HTTP server. It then drives the service's binder through a
 * refresh and a weather load for slot 0, checking how often the plug-in binder is called and the
 * error text loadAirQuality returns. The client's static shared instance, the RxJava io scheduler
 * and the weather prefs are process-wide. So start sets them before any service is built, and stop
 * puts them back so one test's binding or provider does not reach the next.
 */
package org.lansaza.lib.weather

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.api.weather.IKustomWeatherPluginService
import org.lansaza.config.WeatherPrefs
import org.lansaza.lib.location.LocationData
import org.lansaza.lib.options.ReverseGeocoderSource
import org.lansaza.lib.options.WeatherSource
import org.lansaza.lib.services.CoreService
import org.lansaza.lib.services.ICoreService
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * A backend weather source asks the weather plug-in app (bound by WeatherPluginServiceClient) for
 * its subscriptions. The plug-in's list stays encoded in this build, so the subscription gate
 * refuses and the weather stays empty: the test starts, and stays, behind that gate.
 */
@RunWith(RobolectricTestRunner::class)
class WeatherPluginTest {

    /** The plug-in app's service as another process serves it: the client reaches it through the proxy. */
    private class PluginStandIn : IKustomWeatherPluginService.Stub() {
        /**
         * Counts getSubscriptions calls; one fetch is expected to ask exactly once.
         */
        var asked = 0
        var refreshed = 0

        /**
         * Clearing the owner and descriptor makes queryLocalInterface find nothing, so
         * IKustomWeatherPluginService.Stub.asInterface returns its Proxy for this binder and every
         * call goes through transact, as across processes.
         */
        init {
            attachInterface(null, null)
        }

        /**
         * The returned text is not accepted as a subscription: the test expects one
         * refreshPurchases call and the gate error after it.
         */
        override fun getSubscriptions(): String {
            asked++
            return "b3BhcXVlLXN1YnNjcmlwdGlvbnM="
        }

        override fun refreshPurchases() {
            refreshed++
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Port 0 lets the system pick a free loopback port, which the code reads back from
     * server.address.port.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private var service: ServiceController<CoreService>? = null
    private val plugin = ComponentName(
        WeatherPluginServiceClient.KUSTOM_WEATHER_PKG, WeatherPluginServiceClient.KUSTOM_WEATHER_BACKEND_SERVICE
    )

    private fun dropSharedClient() {
        // Resets the client's static singleton by reflection, so the next bind is made afresh
        // against the binding this test registered and not one left by an earlier test.
        WeatherPluginServiceClient::class.java.getDeclaredField("sharedInstance").apply {
            isAccessible = true
            set(null, null)
        }
    }

    @Before
    fun start() {
        dropSharedClient()
        // Work scheduled on the io scheduler then runs synchronously on the calling thread, so a
        // binder call returns only after the fetch it started has finished.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // Reverse geocoding for the stored fix resolves to Milano, Italy from this fixed JSON.
        server.createContext("/reverse") { ex ->
            val bytes = """{"address": {"city": "Milano", "country_code": "it"}}""".toByteArray()
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        WeatherPrefs.Statics.get(app).apply {
            setWeatherProvider(WeatherSource.DARKSKY)
            setReverseGeocoder(ReverseGeocoderSource.OSM)
            putString(WeatherPrefs.OSM_URL_KEY, "http://127.0.0.1:${server.address.port}")
        }
    }

    @After
    fun stop() {
        service?.destroy()
        server.stop(0)
        // Puts the provider back to OWM so DARKSKY does not stay selected in the prefs.
        WeatherPrefs.Statics.get(app).setWeatherProvider(WeatherSource.OWM)
        dropSharedClient()
        // Clears any default exception handler installed while the service started; reset() then
        // drops the trampoline override.
        Thread.setDefaultUncaughtExceptionHandler(null)
        RxJavaPlugins.reset()
    }

    /** The core service's refresh binds the plug-in, then a fix in slot 0 fetches its weather. */
    private fun fetchThroughCoreService(): Pair<String?, WeatherData> {
        service = Robolectric.buildService(CoreService::class.java).create()
        val binder = ICoreService.CoreServiceStub.asInterface(service!!.get().onBind(Intent()))
        binder.refreshWeather()
        // Idles the main looper so the bind started by refreshWeather delivers its connection
        // before the weather is fetched.
        shadowOf(Looper.getMainLooper()).idle()
        binder.getLocation(0)
        // The fix at 45.46, 9.19 (Europe/Rome) must be accepted for slot 0; the load below fetches
        // weather for it.
        assertTrue(binder.storeLocation(0, LocationData(true).apply { setCoordinates(45.46, 9.19, "Europe/Rome") }))
        // The value loadAirQuality returns is the error text both tests check.
        val error = binder.loadAirQuality(0)
        return error to binder.getLocation(0).weather
    }

    @Test
    fun backendSourceAsksThePluginAndTheSubscriptionGateRefuses() {
        val standIn = PluginStandIn()
        // Any bind to the plug-in component now connects to standIn.
        shadowOf(app).setComponentNameAndServiceForBindService(plugin, standIn)
        val (error, weather) = fetchThroughCoreService()
        assertEquals(1, standIn.asked)
        // No subscription read: the client asks the plug-in to query its purchases again
        assertEquals(1, standIn.refreshed)
        assertTrue(error, error!!.contains("Weather Subscription invalid or expired"))
        assertFalse(weather.hasCurrent())
        // A lastUpdate of 0 shows no weather was stored for the slot.
        assertEquals(0L, weather.lastUpdate)
    }

    @Test
    fun withoutThePluginTheFetchFailsAtTheGate() {
        // Binding to the plug-in component now fails, so no plug-in binder is ever connected; the
        // gate still refuses with the same message.
        shadowOf(app).declareComponentUnbindable(plugin)
        val (error, weather) = fetchThroughCoreService()
        assertTrue(error, error!!.contains("Weather Subscription invalid or expired"))
        assertFalse(weather.hasCurrent())
    }
}
