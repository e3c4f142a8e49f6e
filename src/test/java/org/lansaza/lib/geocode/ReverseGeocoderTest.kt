/*
 * Checks reverse geocoding against one loopback HttpServer that answers the Maps geocode,
 * Nominatim reverse and backend paths. start() registers the handlers and writes the server's base
 * into all three WeatherPrefs URLs, so only the path separates the sources. Maps keys are set as
 * remote-config overrides, and the geocode handler records each key it receives, in order.
 * Teardown stops the server and overwrites both key overrides.
 */
package org.lansaza.lib.geocode

import android.net.ConnectivityManager
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.WeatherPrefs
import org.lansaza.lib.options.ReverseGeocoderSource
import org.lansaza.lib.remoteconfig.ConfigCache
import org.lansaza.lib.remoteconfig.RemoteConfigBase
import org.lansaza.lib.remoteconfig.RemoteConfigHolder2
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Reverse geocoding by source: Google Maps (with its key rotation) and the automatic chain (device, OSM, backend), on loopback. */
@RunWith(RobolectricTestRunner::class)
class ReverseGeocoderTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Cast to RemoteConfigBase so the tests can call putOverride.
     */
    private val config = RemoteConfigHolder2.getInstance(app) as RemoteConfigBase
    /**
     * Keys in the order the geocode endpoint received them, used to check the rotation.
     */
    private val keys = ArrayList<String>()
    /**
     * Created and bound at construction but only started in start(); port 0 picks a free port.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /**
     * One result with street number 5, route Via Roma, locality Milano and a country whose
     * short_name is IT. The test reads these back as address line, locality and country code.
     */
    private val google = """{"status": "OK", "results": [{"geometry": {"location": {"lat": 45.46, "lng": 9.19}},
        "address_components": [{"long_name": "5", "types": ["street_number"]}, {"long_name": "Via Roma", "types": ["route"]},
        {"long_name": "Milano", "types": ["locality"]}, {"long_name": "Italy", "short_name": "IT", "types": ["country"]}]}]}"""

    private fun start() {
        // The query can be null, so orEmpty hands the body builder an empty query in that case.
        fun reply(path: String, body: (String) -> String) = server.createContext(path) { ex ->
            val bytes = body(ex.requestURI.query.orEmpty()).toByteArray()
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        reply("/geocode/json") { q ->
            val key = q.substringAfter("key=")
            keys.add(key)
            // Only the key "used" gets OVER_QUERY_LIMIT; any other key gets the full result.
            if (key == "used") """{"status": "OVER_QUERY_LIMIT", "results": []}""" else google
        }
        // Nominatim finds nothing here; the backend does
        reply("/reverse") { """{"error": "Unable to geocode"}""" }
        reply("/api/rg") { """{"name": "Torino", "admin1": "Piemonte", "cc": "IT"}""" }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"
        // All three sources share one base, and only the paths differ.
        WeatherPrefs.Statics.get(app).apply {
            putString(WeatherPrefs.GOOGLE_MAPS_URL_KEY, base)
            putString(WeatherPrefs.OSM_URL_KEY, base)
            putString(WeatherPrefs.GEO_BACKEND_URL_KEY, base)
        }
    }

    @After
    fun stop() {
        server.stop(0)
        config.putOverride("google_maps_key_alt", "")
        config.putOverride("google_maps_key_main", "")
    }

    @Test
    fun googleMovesToTheNextKeyWhenOneIsOverItsLimit() {
        start()
        // The alt key is over its limit and the main key works.
        config.putOverride("google_maps_key_alt", "used")
        config.putOverride("google_maps_key_main", "good")
        val address = ReverseGeocoder.geocodeBySource(app, ConfigCache(config), 45.46, 9.19, ReverseGeocoderSource.GOOGLE_MAPS)!!
        // ["used", "good"] shows the alt key is tried first, then the main key, one request each.
        assertEquals(listOf("used", "good"), keys)
        assertEquals("Milano", address.locality)
        assertEquals("IT", address.countryCode)
        // Number and route joined by a space: "5" + "Via Roma" gives "5 Via Roma".
        assertEquals("5 Via Roma", address.getAddressLine(0))
    }

    @Test
    fun automaticSourceFallsBackToTheBackendAndNeedsTheNetwork() {
        start()
        // Neither the device geocoder nor OSM answers here, so the backend's answer is taken
        val address = ReverseGeocoder.geocodeBySource(app, ConfigCache(config), 45.07, 7.68, ReverseGeocoderSource.AUTO)
        assertEquals("Torino", address!!.locality)
        assertEquals("Piemonte", address.adminArea)
        // The address carries its source in extras, which tells the backend's answer apart.
        assertEquals("GeoBackend", address.extras!!.getString("source"))

        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // The current network is saved so it can be restored afterwards.
        val network = app.getSystemService(ConnectivityManager::class.java)!!.activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        try {
            // With no active network, the automatic source throws IllegalArgumentException instead
            // of returning null.
            assertThrows(IllegalArgumentException::class.java) {
                ReverseGeocoder.geocodeBySource(app, ConfigCache(config), 45.07, 7.68, ReverseGeocoderSource.AUTO)
            }
        } finally {
            // Restored in finally, so later tests keep a network even if the assertion fails.
            connectivity.setActiveNetworkInfo(network)
        }
    }
}
