/*
 * Each test picks a weather provider and points every provider, reverse-geocoding and air-quality
 * URL at one loopback HTTP server with fixed replies. It then reads back what CoreService stored
 * for slot 0. weatherFrom registers the replies, starts the server, writes the prefs, and swaps
 * the RxJava io scheduler for a trampoline so fetches finish inside the binder calls. It then
 * builds the service, stores a fix at 45.46, 9.19 and loads it. The search handler records each
 * queried place so the weather.com test can check the order of lookups, and stop destroys the
 * service, stops the server and restores the process-wide handlers.
 */
package org.lansaza.lib.weather

import android.content.Intent
import com.sun.net.httpserver.HttpServer
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.InetAddress
import java.net.InetSocketAddress
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.WeatherPrefs
import org.lansaza.lib.location.LocationData
import org.lansaza.lib.options.ReverseGeocoderSource
import org.lansaza.lib.options.WeatherSource
import org.lansaza.lib.remoteconfig.RemoteConfigBase
import org.lansaza.lib.remoteconfig.RemoteConfigHolder2
import org.lansaza.lib.services.CoreService
import org.lansaza.lib.services.ICoreService
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController

/** The yr.no, weather.com and weather.gov providers fill the core service's weather from loopback stand-ins of their servers. */
@RunWith(RobolectricTestRunner::class)
class WeatherProvidersTest {

    private val app = RuntimeEnvironment.getApplication()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private var service: ServiceController<CoreService>? = null
    /**
     * Each where value the weather.com search received, in request order.
     */
    private val searches = ArrayList<String>()

    private val yrno = """{"properties": {"timeseries": [{"time": "2026-12-15T12:00:00Z", "data": {
        "instant": {"details": {"air_temperature": 3.5, "relative_humidity": 81}},
        "next_1_hours": {"summary": {"symbol_code": "partlycloudy_day"}, "details": {"precipitation_amount": 0.2}}}}]}}"""

    private val weatherCom = """<weather><cc><tmp>7</tmp><t>Fair</t><icon>34</icon><hmid>60</hmid>
        <wind><s>18</s><d>200</d></wind></cc><dayf><day d="0"><hi>10</hi><low>2</low>
        <part p="d"><icon>30</icon><t>Partly Cloudy</t></part></day></dayf></weather>"""

    @After
    fun stop() {
        service?.destroy()
        server.stop(0)
        Thread.setDefaultUncaughtExceptionHandler(null)
        RxJavaPlugins.reset()
    }

    private fun weatherFrom(source: WeatherSource): WeatherData {
        // Registers a handler that answers every request under path with status 200 and the text
        // body builds from the request's raw query, or from an empty string when there is none.
        fun reply(path: String, body: (String) -> String) = server.createContext(path) { ex ->
            val bytes = body(ex.requestURI.query.orEmpty()).toByteArray()
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        reply("/reverse") { """{"address": {"city": "Milano", "country_code": "it"}}""" }
        reply("/locationforecast") { yrno }
        // Only the search by place name alone finds the place
        reply("/search/search") { q ->
            val where = q.substringAfter("where=")
            searches.add(where)
            // A query with a comma gets an empty result; a lone name gets location ITXX0042, whose
            // weather the next handler serves.
            if (where.contains(",")) "<search/>" else """<search><loc id="ITXX0042" type="1">Milano, Italy</loc></search>"""
        }
        reply("/weather/local/ITXX0042") { weatherCom }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"
        // weather.gov: the point names its forecast and grid data, the grid holds the humidity by time
        val grid = "$base/gridpoints/OKX/33,35"
        reply("/points/45.46,9.19") { """{"properties": {"gridId": "OKX", "gridX": 33, "gridY": 35,
            "forecast": "$grid/forecast", "forecastGridData": "$grid"}}""" }
        reply("/gridpoints/OKX/33,35/forecast") { """{"properties": {"periods": [{"icon": "https://api.weather.gov/icons/land/day/sct?size=medium",
            "shortForecast": "Partly Sunny", "temperature": 50, "windDirection": "SW", "windSpeed": "10 mph"}]}}""" }
        // The humidity interval starts one hour ago and lasts three hours (PT3H), so it covers the
        // present and 65 is read as the current humidity.
        reply("/gridpoints/OKX/33,35") { """{"properties": {"relativeHumidity": {"values": [
            {"validTime": "${DateTime(DateTimeZone.UTC).minusHours(1)}/PT3H", "value": 65}]}}}""" }
        WeatherPrefs.Statics.get(app).apply {
            setWeatherProvider(source)
            setReverseGeocoder(ReverseGeocoderSource.OSM)
            putString(WeatherPrefs.OSM_URL_KEY, base)
            putString(WeatherPrefs.YRNO_URL_KEY, base)
            putString(WeatherPrefs.WEATHER_COM_URL_KEY, base)
            putString(WeatherPrefs.WEATHER_GOV_URL_KEY, base)
            putString(WeatherPrefs.AIR_QUALITY_URL_KEY, base)
        }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // Built only after the prefs and scheduler are set, so the fetches it starts use these
        // URLs and the trampoline.
        service = Robolectric.buildService(CoreService::class.java).create()
        val binder = ICoreService.CoreServiceStub.asInterface(service!!.get().onBind(Intent()))
        binder.getLocation(0)
        assertTrue(binder.storeLocation(0, LocationData(true).apply { setCoordinates(45.46, 9.19, "Europe/Rome") }))
        // With the trampoline, loadLocation and loadAirQuality finish their fetches before
        // getLocation reads the stored weather.
        binder.loadLocation(0)
        binder.loadAirQuality(0)
        return binder.getLocation(0).weather
    }

    @Test
    fun yrnoForecastGivesTheCurrentConditions() {
        val weather = weatherFrom(WeatherSource.YRNO)
        // 3.5 and 81 come from the instant details of the single time series entry.
        assertEquals(3.5f, weather.current!!.temperature)
        assertEquals(81, weather.current!!.humidity)
    }

    @Test
    fun weatherGovReadsTheForecastOfThePointAndTheHumidityOfItsGrid() {
        val weather = weatherFrom(WeatherSource.WEATHERGOV)
        // The point's forecast gives 50 °F, and (50 − 32) × 5 / 9 = 10 °C.
        assertEquals(10f, weather.current!!.temperature, 0.01f)
        assertEquals("Partly Sunny", weather.current!!.condition)
        assertEquals(65, weather.current!!.humidity)
    }

    @Test
    fun weatherGovReadsTheWindSpeedBeforeItsUnit() {
        // "10 mph" is about 4.47 m/s
        assertEquals(4.47f, weatherFrom(WeatherSource.WEATHERGOV).current!!.windSpeed, 0.01f)
    }

    @Test
    fun owmHourlyForecastKeepsTheRainChanceOfItsSlot() {
        // The hourly slot starts ten minutes ago, in epoch seconds.
        val slot = System.currentTimeMillis() / 1000 - 600
        val sky = """"weather": [{"id": 500, "description": "light rain", "main": "Rain"}], "main": {"temp": 11.5}"""
        server.createContext("/owm") { ex ->
            val bytes = when {
                // Requests are routed by the end of the path: the daily forecast gets an empty
                // list, the hourly forecast gets one slot with pop 0.4, and any other path gets
                // the current conditions.
                ex.requestURI.path.endsWith("/forecast/daily") -> """{"cod": 200, "list": []}"""
                ex.requestURI.path.endsWith("/forecast") -> """{"cod": "200", "list": [{"dt": $slot, "pop": 0.4, $sky}]}"""
                else -> """{"cod": 200, "name": "Milano", $sky}"""
            }.toByteArray()
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        WeatherPrefs.Statics.get(app).putString(WeatherPrefs.WEATHER_URL_KEY, "http://127.0.0.1:${server.address.port}/owm/data/2.5")
        (RemoteConfigHolder2.getInstance(app) as RemoteConfigBase).putOverride("data_alt_one_main", "good")
        // pop 0.4 is kept as a rain chance of 40 for hourly slot 0.
        assertEquals(40, weatherFrom(WeatherSource.OWM).getHourlyForecast(0)!!.rainChance)
    }

    @Test
    fun weatherComFindsThePlaceByNameAloneWhenTheFullQueryFails() {
        val weather = weatherFrom(WeatherSource.YAHOO)
        // The first query contains a comma and finds nothing; the second is the name alone, finds
        // ITXX0042, and its conditions give 7 and Fair.
        assertEquals(2, searches.size)
        assertEquals("Milano", searches[1])
        assertEquals(7f, weather.current!!.temperature)
        assertEquals("Fair", weather.current!!.condition)
    }

    @Test
    fun windChillReadsTheWindSpeedInMetresPerSecond() {
        // 7 °C with an 18 km/h wind feels like about 3.8 °C
        val weather = weatherFrom(WeatherSource.YAHOO)
        // The wind element s is 18 km/h, which is 5 m/s; the tolerance is 0.05.
        assertEquals(3.84f, weather.current!!.getWindChill(), 0.05f)
    }
}
