/*
 * Reverse-geocodes a coordinate through a Nominatim reverse endpoint whose base URL comes from
 * WeatherPrefs, and maps the JSON "address" fields onto an Android Address. Each Address field
 * takes the first non-blank value among several alternative keys. A result without a locality is
 * discarded. A kept result is logged as an analytics event and tagged with source "OSM" in its
 * extras. Any exception is logged and gives null, as does a missing body or address object.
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

/**
 * Class that provides access to the OpenStreetMap (Nominatim) reverse geocoding API.
 */
object OsmGeocoder {
    /**
     * Formatted with Locale.US, so the coordinates always use a dot separator and five decimals:
     * 48.858370 becomes 48.85837.
     */
    private const val OSM_URL_FORMAT =
        "%s/reverse?format=json&addressdetails=1&lat=%.5f&lon=%.5f&accept-language=%s"

    /**
     * Perform search for location based on latitude and longitude, null when nothing resolves.
     */
    @JvmStatic
    fun lookup(context: Context, lat: Double, lon: Double, locale: Locale): Address? {
        try {
            val result = ApiClient.createFromUrl(
                context,
                String.format(Locale.US, OSM_URL_FORMAT, WeatherPrefs.Statics.get(context).osmUrl, lat, lon, locale.language)
            ) {
                useUserAgent = true
                minFreshMinutes = 60
            }.parseJson() ?: return null
            val parts = result.getAsJsonObject("address") ?: return null
            // Returns the value of the first listed key that is present and non-blank: with no
            // "city" but "town" set to "X", part("city", "town", ...) gives "X".
            fun part(vararg names: String): String? =
                names.firstNotNullOfOrNull { parts[it]?.asString?.takeIf { s -> s.isNotBlank() } }
            // The built address is kept only when a locality was found; otherwise the method falls
            // through to null without logging a success.
            return Address(locale).apply {
                longitude = lon
                latitude = lat
                locality = part("city", "town", "village", "hamlet", "municipality")
                subLocality = part("suburb", "city_district", "quarter")
                subThoroughfare = part("neighbourhood")
                adminArea = part("state", "region")
                subAdminArea = part("county", "state_district")
                postalCode = part("postcode")
                countryName = part("country")
                countryCode = part("country_code")?.uppercase(Locale.US)
                // The first address line joins road and house number through ReverseGeocoder; with
                // no number the road stands alone, and with no road no line is set.
                part("road")?.let { road ->
                    setAddressLine(0, part("house_number")
                        ?.let { ReverseGeocoder.formatNameWithNumber(road, it) } ?: road)
                }
            }.takeIf { !it.locality.isNullOrEmpty() }?.also {
                AnalyticsEventBuilder(context, "geocode_reverse")
                    .setTransactionSuccess(true)
                    .setGroupId("OSM")
                    .setItemId("OSM")
                    .logEvent()
                it.extras = Bundle().apply { putString("source", "OSM") }
            }
        } catch (e: Exception) {
            AppLogger.warnWithException(getTypeName(), "Unable to resolve location from OSM", e)
        }
        return null
    }
}
