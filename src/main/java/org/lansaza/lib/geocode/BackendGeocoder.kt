/*
 * Reverse-geocodes a coordinate through a configurable HTTP backend and turns its JSON reply into
 * an Android Address. The request URL is built from a fixed template, then its base is swapped for
 * the backend URL held in WeatherPrefs. The key comes from the ConfigCache. A reply without a
 * locality, or any exception, yields null so that callers can fall through to another source.
 */
package org.lansaza.lib.geocode

import android.content.Context
import android.location.Address
import android.os.Bundle
import java.util.Locale
import kotlin.jvm.JvmStatic
import org.lansaza.config.WeatherPrefs
import org.lansaza.http.ApiClient
import org.lansaza.lib.AppLogger
import org.lansaza.lib.analytics.AnalyticsEventBuilder
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.remoteconfig.ConfigCache

/**
 * Class that provides access to the backend reverse geocoding API.
 */
object BackendGeocoder {
    private const val BASE_URL = "https://api.geo.example"
    /**
     * Lat and lon are rounded to three decimals, so 51.50735, -0.12776 becomes
     * lat=51.507&lon=-0.128; nearby points therefore produce the same URL.
     */
    private const val BACKEND_URL_FORMAT = "$BASE_URL/api/rg?lat=%.3f&lon=%.3f&lang=%s"


    private fun configureBackendCall(): ApiClient.Factory.Builder.() -> Unit = {
        minFreshMinutes = 60
    }

    /**
     * Perform search for location based on latitude and longitude.
     */
    @JvmStatic
    fun lookupBackend(
        context: Context,
        apiKeysProvider: ConfigCache,
        lat: Double,
        lon: Double,
        locale: Locale
    ): Address? {
        // When the config holds no current key, the literal "NULL" is sent in its place rather
        // than the call being skipped.
        val apiKey = apiKeysProvider.kustomRocksApiConfig
        try {
            // The format uses Locale.US so the decimals always use a dot, whatever the device
            // locale is.
            ApiClient.createWithKey(
                context,
                String.format(Locale.US, BACKEND_URL_FORMAT, lat, lon, locale.language)
                    .replace(BASE_URL, WeatherPrefs.Statics.get(context).geoBackendUrl),
                apiKey.current() ?: "NULL",
                configureBackendCall()
            ).parseJson()?.also { result ->
                return Address(locale).apply {
                    longitude = lon
                    latitude = lat
                    adminArea = result["admin1"]?.asString
                    subAdminArea = result["admin2"]?.asString
                    this@apply.locality = result["name"]?.asString
                    subLocality = result["subname"]?.asString
                    countryCode = result["cc"]?.asString
                    // The country name is shown in the device's default locale, not in the
                    // requested one.
                    countryName = Locale("", countryCode).displayCountry
                }.takeIf { !it.locality.isNullOrEmpty() }
                    ?.also {
                        AnalyticsEventBuilder(context, "geocode_reverse")
                            .setTransactionSuccess(true)
                            .setGroupId("GeoBackend")
                            .setItemId("GeoBackend")
                            .logEvent()
                        it.extras = Bundle().apply {
                            putString("source", "GeoBackend")
                        }
                    }
            }
        } catch (e: Exception) {
            // Network, parsing and Address errors are all caught here and reduced to a null
            // result.
            AppLogger.warnWithException(
                getTypeName(),
                "Unable to resolve location from GeoBackend",
                e
            )
        }
        return null
    }

}
