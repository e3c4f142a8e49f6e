/*
 * Drives the settings screens end to end under Robolectric. A loopback HTTP server stands in for
 * the geocoder and weather endpoints, and their URLs are written into WeatherPrefs before any
 * screen or the core service runs. Screens are driven by laying out their lists and clicking
 * IconListItem rows. Stored values are checked through WeatherPrefs and through a CoreService
 * binder whose Rx IO work runs inline. The fields keep the service and the server so teardown can
 * stop them.
 */
package org.lansaza.app

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import com.google.firebase.sessions.SessionsActivityLifecycleCallbacks
import com.sun.net.httpserver.HttpServer
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.WeatherPrefs
import org.lansaza.lib.AppEnvironment
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.location.LocationData
import org.lansaza.lib.options.ReverseGeocoderSource
import org.lansaza.lib.options.WeatherSource
import org.lansaza.lib.services.CoreService
import org.lansaza.lib.services.ICoreService
import org.lansaza.lib.widget.IconListItem
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** The settings hub, the location picker and the weather provider switch, with Nominatim and weather.gov on loopback. */
@RunWith(RobolectricTestRunner::class)
class LocationWeatherSettingsTest {

    /**
     * Set by startService and startProviders, and destroyed or stopped in teardown only when a
     * test created them.
     */
    private var service: ServiceController<CoreService>? = null
    private var server: HttpServer? = null

    @After
    fun removeProcessHandlers() {
        // Waits up to 20 seconds for the app to report multi-process mode and for WorkManager to
        // be initialised before tearing anything down; on timeout the loop gives up silently.
        val deadline = System.currentTimeMillis() + 20_000
        while ((!AppEnvironment.isMultiProcess() || !WorkManager.isInitialized()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        service?.destroy()
        server?.stop(0)
        // BrokerManager, the sessions client, the default handler and the Rx hooks are all process
        // statics, and clearing them keeps one test's state out of the next.
        BrokerManager.clearInstance()
        SessionsActivityLifecycleCallbacks.lifecycleClient = null
        Thread.setDefaultUncaughtExceptionHandler(null)
        RxJavaPlugins.reset()
    }

    /**
     * This only bounds the wait at 10 seconds and never fails, so callers check the outcome
     * themselves.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Lays the list out at 1080 by 5000 pixels so its rows become child views, then keeps only
     * IconListItem children; rows below that height would be missing. Each call measures again, so
     * the result reflects the latest adapter contents.
     */
    private fun rows(activity: BaseSettingsActivity): List<IconListItem> {
        val list = activity.findViewById<RecyclerView>(R.id.listview)!!
        waitFor { list.adapter!!.itemCount > 0 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 5000)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it) as? IconListItem }
    }

    /** Nominatim search and reverse, weather.gov's points, forecast and grid, WAQI unanswered. */
    private fun startProviders(): String {
        // Port 0 lets the system pick a free port, and binding to loopback keeps the server off
        // the network.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).also { server = it }
        val base = "http://127.0.0.1:${server.address.port}"
        // HttpServer matches contexts by path prefix, so /search also answers /search with a query
        // string. The points body links the forecast and the grid back to this server. The grid
        // value's P100Y interval keeps the humidity valid at any current time. No context serves
        // air quality, so those requests get 404.
        mapOf(
            "/search" to """{"features": [{"geometry": {"coordinates": [9.19, 45.46]}, "properties": {"display_name": "Milano, Lombardia", "type": "city"}}]}""",
            "/reverse" to """{"address": {"city": "Milano"}}""",
            "/points" to """{"properties": {"gridId": "TST", "gridX": 1, "gridY": 2, "forecast": "$base/forecast", "forecastGridData": "$base/grid"}}""",
            "/forecast" to """{"properties": {"periods": [{"icon": "/icons/land/day/skc?size=medium", "shortForecast": "Sunny", "temperature": 77, "windDirection": "NW", "windSpeed": "10 mph"}]}}""",
            "/grid" to """{"properties": {"relativeHumidity": {"values": [{"validTime": "2020-01-01T00:00:00+00:00/P100Y", "value": 55}]}}}""",
        ).forEach { (path, body) ->
            server.createContext(path) { ex ->
                ex.sendResponseHeaders(200, body.toByteArray().size.toLong())
                // The header length equals the bytes written, and closing the body ends the
                // exchange.
                ex.responseBody.use { it.write(body.toByteArray()) }
            }
        }
        server.start()
        // The OSM reverse geocoder and all three endpoint prefs point at the loopback base, so no
        // request leaves the machine.
        WeatherPrefs.Statics.get(RuntimeEnvironment.getApplication()).apply {
            setReverseGeocoder(ReverseGeocoderSource.OSM)
            putString(WeatherPrefs.OSM_URL_KEY, base)
            putString(WeatherPrefs.WEATHER_GOV_URL_KEY, base)
            putString(WeatherPrefs.AIR_QUALITY_URL_KEY, base)
        }
        return base
    }

    private fun startService(): ICoreService {
        // A trampoline IO scheduler runs Rx IO work on the calling thread, so a binder call
        // returns only after its fetch has run; RxJavaPlugins.reset in teardown undoes it.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        service = Robolectric.buildService(CoreService::class.java).create()
        // The service is created but not started, and the binder from its onBind is wrapped into
        // the interface the tests call.
        return ICoreService.CoreServiceStub.asInterface(service!!.get().onBind(Intent()))
    }

    @Test
    fun hubFromItsActionListsTheScreensAndOpensOne() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent("org.lansaza.APP_SETTINGS").setPackage(app.packageName)
        val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        assertEquals(AppSettingsActivity::class.java.name, info.name)
        val hub = Robolectric.buildActivity(AppSettingsActivity::class.java, intent).setup().get()
        val titles = rows(hub).map { it.getTitle().toString() }
        assertEquals(true, titles.containsAll(listOf("General", "Weather", "Location", "Support", "Advanced")))
        // rows lays the hub out again. Clicking the Weather row must start
        // WeatherSettingsActivity, whose started intent is then used to build that screen.
        rows(hub).first { it.getTitle() == "Weather" }.performClick()
        val opened = shadowOf(hub).nextStartedActivity
        assertEquals(WeatherSettingsActivity::class.java.name, opened.component!!.className)
        val weather = Robolectric.buildActivity(WeatherSettingsActivity::class.java, opened).setup().get()
        rows(weather).first { it.getTitle() == weather.getString(R.string.settings_weather_provider) }.performClick()
        assertEquals(WeatherProviderSettingsActivity::class.java.name, shadowOf(weather).nextStartedActivity.component!!.className)
        // The notification's settings action opens the notification screen over the hub
        val fromNotification = Robolectric.buildActivity(AppSettingsActivity::class.java,
            Intent(intent).putExtra(AppSettingsActivity.NOTIFICATION_EXTRA, true)).setup().get()
        // With NOTIFICATION_EXTRA set, the hub starts the notification screen during setup without
        // any click.
        assertEquals(NotificationSettingsActivity::class.java.name, shadowOf(fromNotification).nextStartedActivity.component!!.className)
    }

    @Test
    fun placePickedInThePickerIsStoredInItsSlotAndReadByTheCoreService() {
        startProviders()
        // The location screen (its action) opens the picker on the slot of the row tapped
        val screen = Robolectric.buildActivity(LocationSettingsActivity::class.java,
            Intent("org.lansaza.APP_SETTINGS_LOCATION")).setup().get()
        // The alt2 row maps to location slot 2, which the assertions below read back.
        rows(screen).first { it.getTitle() == screen.getString(R.string.option_location_alt2) }.performClick()
        val picker = Robolectric.buildActivity(LocationPickerSettingsActivity::class.java,
            shadowOf(screen).nextStartedActivity).setup().get()
        picker.findViewById<EditText>(R.id.location_search)!!.apply {
            setText("milano")
            // The search action queries the /search endpoint, and the picker lists the returned
            // display_name as a row.
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        waitFor { rows(picker).any { it.getTitle() == "Milano, Lombardia" } }
        rows(picker).first { it.getTitle() == "Milano, Lombardia" }.performClick()
        waitFor { picker.isFinishing }

        assertEquals("Milano, Lombardia", WeatherPrefs.Statics.get(picker).getLocation(2).name)
        val location = startService().getLocation(2)
        // GeoJSON puts longitude first, so [9.19, 45.46] must come back as latitude 45.46 and
        // longitude 9.19.
        assertEquals(45.46, location.latitude, 1e-6)
        assertEquals(9.19, location.longitude, 1e-6)
    }

    /**
     * Depth-first search of the view tree for any TextView whose text equals the given string
     * exactly.
     */
    private fun shows(view: View, text: String): Boolean = (view as? TextView)?.text?.toString() == text ||
        (view is ViewGroup && (0 until view.childCount).any { shows(view.getChildAt(it), text) })

    @Test
    fun searchWhileOfflineShowsWhyAndLeavesTheSlotAlone() {
        val app = RuntimeEnvironment.getApplication()
        // With no active network, the search cannot reach any server.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val picker = Robolectric.buildActivity(LocationPickerSettingsActivity::class.java).setup().get()
        picker.findViewById<EditText>(R.id.location_search)!!.apply {
            setText("milano")
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        waitFor { shows(picker.window.decorView, "Network not available") }
        // waitFor does not fail on timeout, so the message is asserted here.
        assertEquals(true, shows(picker.window.decorView, "Network not available"))
        // Only the device location row stays, and nothing was stored
        assertEquals(listOf(picker.getString(R.string.settings_location_automatic)), rows(picker).map { it.getTitle().toString() })
        assertEquals(false, picker.isFinishing)
    }

    @Test
    fun pluginReplyNamingASourceThisVersionLacksLeavesTheProviderAlone() {
        val screen = Robolectric.buildActivity(WeatherProviderSettingsActivity::class.java).setup().get()
        val before = WeatherPrefs.Statics.get(screen).weatherSource
        val plugin = Intent().setComponent(ComponentName("org.lansaza.weather", "org.lansaza.weather.SubscriptionSettingsActivity"))
        // Starting with REQUEST_CODE records the request, so receiveResult below can route the
        // reply to onActivityResult with that code.
        screen.startActivityForResult(plugin, WeatherProviderSettingsActivity.REQUEST_CODE)
        shadowOf(screen).receiveResult(plugin, Activity.RESULT_OK,
            Intent().putExtra("org.lansaza.weather.extra.SERVICE_NAME", "backend.NEWER_SOURCE"))
        // An unknown SERVICE_NAME must leave the stored source unchanged and the screen open.
        assertEquals(before, WeatherPrefs.Statics.get(screen).weatherSource)
        assertEquals(false, screen.isFinishing)
    }

    @Test
    fun providerPickedOnTheProviderScreenIsStoredAndServesTheNextFetch() {
        startProviders()
        val screen = Robolectric.buildActivity(WeatherProviderSettingsActivity::class.java).setup().get()
        rows(screen).first { it.getTitle() == "Weather.gov" }.performClick()
        assertEquals(WeatherSource.WEATHERGOV, WeatherPrefs.Statics.get(screen).weatherSource)
        assertEquals(true, screen.isFinishing)

        val binder = startService()
        binder.getLocation(0)
        binder.storeLocation(0, LocationData(true).apply { setCoordinates(45.46, 9.19, "Europe/Rome") })
        // Under the trampoline scheduler these binder calls run their fetches inline, so the
        // location read next already carries weather from the loopback forecast.
        binder.loadAirQuality(0)
        val weather = binder.getLocation(0).weather
        assertEquals("Sunny", weather.current!!.condition)
        // The forecast returns 77, and the asserted 25 equals (77 − 32) × 5 / 9, a Fahrenheit to
        // Celsius conversion.
        assertEquals(25f, weather.current!!.temperature, 0.01f)
        assertEquals("Weather.gov", weather.getProvider())
    }
}
