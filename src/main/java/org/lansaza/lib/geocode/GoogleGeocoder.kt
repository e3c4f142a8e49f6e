/*
 * Reverse-geocodes through the Google Maps Geocoding API. reverseLookup builds the URL, and
 * queryWithRetries fetches the JSON, rotating API keys when the quota is exhausted. parseAddress
 * then maps the first result's components onto an Address and builds its first address line with
 * ReverseGeocoder.formatNameWithNumber. Every failure is logged and turned into null.
 */
package org.lansaza.lib.geocode

import android.content.Context
import android.location.Address
import com.google.gson.JsonObject
import java.io.IOException
import java.util.Locale
import kotlin.jvm.JvmStatic
import org.apache.commons.lang3.StringUtils
import org.lansaza.config.WeatherPrefs
import org.lansaza.http.ApiClient
import org.lansaza.lib.AppLogger
import org.lansaza.lib.analytics.AnalyticsEventBuilder
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.remoteconfig.ConfigCache
import org.lansaza.lib.remoteconfig.RemoteConfigValue
import org.lansaza.lib.serialization.JsonSerializer

/**
 * Class that provides access to the Google Map Geocoding API.
 */
object GoogleGeocoder {
    private const val BASE_URL = "https://maps.googleapis.com/maps/api"
    private const val GEOCODE_URL_FORMAT = "$BASE_URL/geocode/json?latlng=%s,%s"

    @Throws(IOException::class)
    private fun queryWithRetries(
        context: Context,
        apiKey: RemoteConfigValue,
        url: String,
        locale: Locale,
        maxRetries: Int = 2
    ): JsonObject? {
        // Each attempt reads the key that is current at that moment, so a key advanced after
        // OVER_QUERY_LIMIT is used on the next attempt. If execute() returns null, the attempt is
        // used up silently.
        repeat(maxRetries) {
            val key = apiKey.current() ?: return null
            ApiClient
                .createFromUrl(context, "$url&key=$key", configureHttpCall(url, apiKey, locale))
                .execute()?.also { response ->
                    val responseBody = response.body?.string()
                    if (responseBody?.contains("OVER_QUERY_LIMIT") == true) {
                        // Mark key as unavailable
                        apiKey.advance(true)
                    } else {
                        if (responseBody.isNullOrEmpty()) {
                            throw IOException("Invalid response")
                        } else {
                            // The first non-empty body that does not mention the quota error is
                            // returned at once, with no further check of its status field.
                            return JsonSerializer.fromJson(responseBody, JsonObject::class.java)
                        }
                    }
                }
        }
        // This is reached only after all maxRetries attempts, two by default, returned null or hit
        // the quota.
        throw IOException("Failed query to: $url")
    }

    /**
     * Configure the http call
     */
    private fun configureHttpCall(
        url: String,
        apiKey: RemoteConfigValue,
        locale: Locale
    ): ApiClient.Factory.Builder.() -> Unit = {
        overrideUrl = "$url&key=${apiKey.groupId}"
        language = locale.language
        useUserAgent = false
        minFreshMinutes = 60
    }

    /**
     * Parse a reverse address from a Google API JsonObject
     */
    @Throws(IllegalStateException::class)
    private fun parseAddress(
        result: JsonObject,
        locale: Locale
    ): Address {
        return Address(locale).apply {
            longitude = result.getAsJsonObject("geometry")
                .getAsJsonObject("location")
                .get("lng").asDouble
            latitude = result.getAsJsonObject("geometry")
                .getAsJsonObject("location")
                .get("lat").asDouble
        }.run {
            var streetNumber = ""
            var streetName = ""
            var premiseName = ""
            // Components are read in order, and each guarded field keeps the first match only; a
            // later component with the same type cannot overwrite it.
            result.getAsJsonArray("address_components")?.forEach { element ->
                val part = element.asJsonObject
                val types = element.asJsonObject?.getAsJsonArray("types")
                    ?.map { it.asString }
                    ?.toSet() ?: return@forEach

                if (locality.isNullOrBlank() && types.contains("locality")) {
                    locality = part?.get("long_name")?.asString
                }
                // If no "locality" component was found, "postal_town" is used for the locality
                // instead.
                if (locality.isNullOrBlank() && types.contains("postal_town")) {
                    locality = part?.get("long_name")?.asString
                }
                if (countryName.isNullOrBlank() && types.contains("country")) {
                    countryName = part?.get("long_name")?.asString
                }
                if (countryCode.isNullOrBlank() && types.contains("country")) {
                    countryCode = part?.get("short_name")?.asString
                }
                if (subLocality.isNullOrBlank() && types.contains("sublocality")) {
                    subLocality = part?.get("long_name")?.asString
                }
                if (subThoroughfare.isNullOrBlank() && types.contains("neighborhood")) {
                    subThoroughfare = part?.get("long_name")?.asString
                }
                if (adminArea.isNullOrBlank() && types.contains("administrative_area_level_1")) {
                    adminArea = part?.get("long_name")?.asString
                }
                if (subAdminArea.isNullOrBlank() &&
                    (types.contains("administrative_area_level_2") ||
                            types.contains("administrative_area_level_3"))
                ) {
                    subAdminArea = part?.get("long_name")?.asString
                }
                if (postalCode.isNullOrBlank() && types.contains("postal_code")) {
                    postalCode = part?.get("long_name")?.asString
                }
                // The premise, street and number are kept in locals and are only combined into an
                // address line after the loop.
                if (premiseName.isBlank() && types.contains("premise")) {
                    premiseName = part?.get("long_name")?.asString.orEmpty()
                }
                if (streetName.isBlank() && types.contains("route")) {
                    streetName = part?.get("long_name")?.asString.orEmpty()
                }
                if (streetNumber.isBlank() && types.contains("street_number")) {
                    streetNumber = part?.get("long_name")?.asString.orEmpty()
                }
            }

            // The line is first set to the premise, which may be empty. It is replaced below only
            // when a street name exists.
            setAddressLine(0, premiseName)
            if (!StringUtils.isBlank(streetName)) {
                if (premiseName.isBlank()) {
                    if (streetNumber.isNotBlank()) {
                        // For example, "Main St" with "12" gives "12 Main St" under a US default
                        // locale and "Main St, 12" elsewhere.
                        streetName = ReverseGeocoder.formatNameWithNumber(streetName, streetNumber)
                    }
                } else if (!StringUtils.isBlank(streetNumber)) {
                    // With premise "Tower" and number "5", the number passed becomes "Tower/5".
                    streetName =
                        ReverseGeocoder.formatNameWithNumber(streetName, "$premiseName/$streetNumber")
                } else {
                    streetName = ReverseGeocoder.formatNameWithNumber(streetName, premiseName)
                }
                setAddressLine(0, streetName)
            }
            this
        }
    }

    /**
     * Perform search for location based on latitude and longitude.
     */
    @JvmStatic
    fun reverseLookup(
        context: Context,
        apiKeysProvider: ConfigCache,
        lat: Double,
        lon: Double,
        locale: Locale
    ): Address? {
        // Coordinates go in through %s, so they are not rounded the way the backend URL rounds
        // them.
        val url = String.format(Locale.US, GEOCODE_URL_FORMAT, lat, lon)
            .replace(BASE_URL, WeatherPrefs.Statics.get(context).googleMapsUrl)
        try {
            val result =
                queryWithRetries(context, apiKeysProvider.googleMapsKeyConfig, url, locale)
            // Only the first entry of "results" is parsed. An empty or missing array falls through
            // to the throw below.
            result?.getAsJsonArray("results")?.takeIf { it.size()>0 }?.get(0)?.asJsonObject?.also {
                return parseAddress(it, locale).also {
                    AnalyticsEventBuilder(context, "geocode_reverse")
                        .setTransactionSuccess(true)
                        .setGroupId("Google")
                        .setItemId("Google")
                        .logEvent()
                }
            }
            // This exception is caught just below, so the "no result" case also ends in a logged
            // warning and null.
            throw IllegalArgumentException("Unable to resolve address")
        } catch (e: Exception) {
            AppLogger.warnWithException(
                getTypeName(),
                "Unable to resolve location from Google Maps API",
                e
            )
        }
        return null
    }
}
