/*
 * Resolves a latitude and longitude to a java.util.TimeZone by asking online lookup services in
 * turn. The coordinates are formatted once as two-decimal strings. Each TimeZoneProvider in the
 * given list is then tried in order, and the first one that returns wins; any exception from a
 * provider is logged and the next one is tried. If every provider fails, the device's default zone
 * is returned. Both providers read their API keys from the ConfigCache passed in.
 */
package org.lansaza.lib.appsettings.utils

import android.content.Context
import com.google.gson.JsonObject
import java.io.IOException
import java.util.Locale
import java.util.TimeZone
import org.lansaza.http.ApiClient
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.extensions.isNetworkConnected
import org.lansaza.lib.remoteconfig.ConfigCache
import org.lansaza.lib.remoteconfig.RemoteConfigValue
import org.lansaza.lib.serialization.JsonSerializer2

object TimeZoneResolver {
    /**
     * Created on first access and then reused by every call that relies on the default provider
     * list.
     */
    val timezoneDbProvider: TimeZoneProvider by lazy {
        TimezoneDbProvider()
    }
    val googleMapsProvider: TimeZoneProvider by lazy {
        GoogleMapsProvider()
    }

    fun resolve(
        context: Context,
        apiKeysProvider: ConfigCache,
        lat: Double,
        lon: Double,
        providers: List<TimeZoneProvider> = listOf(
            timezoneDbProvider,
            googleMapsProvider,
        ),
    ): TimeZone {
        // This check sits outside the fallback loop, so with no network the
        // IllegalArgumentException reaches the caller instead of the default zone being returned.
        if (!context.isNetworkConnected()) {
            throw IllegalArgumentException("Network not available")
        }
        // Locale.US keeps the decimal separator a dot whatever the device locale. For example,
        // 40.7128 becomes "40.71" and -74.0060 becomes "-74.01".
        val latText = String.format(Locale.US, "%.2f", lat)
        val lonText = String.format(Locale.US, "%.2f", lon)
        providers.forEach {
            try {
                // This return exits resolve itself from inside the forEach lambda, so a later
                // provider is tried only after an earlier one throws.
                return it.resolve(context, apiKeysProvider, latText, lonText)
            } catch (e: Exception) {
                AppLogger.warn(getTypeName(), "Unable to get TZ info from $it")
            }
        }
        // Reached only when every provider threw, or when the list is empty.
        return TimeZone.getDefault()
    }

    /**
     * Provider: TimeZoneDB.com
     */
    const val TIMEZONE_DB_URL =
        "https://api.timezonedb.com/v2.1/get-time-zone?key=%s&format=json&by=position&lat=%s&lng=%s&fields=zoneName"

    /**
     * Looks the zone up on TimeZoneDB using the current key from tzSearchConfig.
     */
    class TimezoneDbProvider : TimeZoneProvider() {

        override fun resolve(
            context: Context,
            apiKeysProvider: ConfigCache,
            lat: String,
            lon: String
        ): TimeZone {
            val apiKeys = apiKeysProvider.tzSearchConfig
            // With no key available the lookup is abandoned, and the resolver moves on to the next
            // provider.
            if (apiKeys.current() == null) {
                throw IllegalStateException("No TimeZoneDB keys available")
            }
            val url =
                String.format(TIMEZONE_DB_URL, apiKeys.current(), lat, lon)
            // The same request with the key slot filled by groupId, handed to ApiClient as
            // overrideUrl.
            val urlGroup = String.format(
                TIMEZONE_DB_URL,
                apiKeys.groupId, lat, lon
            )
            ApiClient
                .createFromUrl(context, url) {
                    overrideUrl = urlGroup
                    useUserAgent = false
                    minFreshMinutes = 24 * 60 // 24 hours
                }.parseJson()?.let {
                    // A response counts only if status is exactly "OK" and zoneName is present.
                    // Any other JSON object becomes an IllegalArgumentException carrying the body.
                    if (it.has("status")
                        && it["status"].asString == "OK"
                        && it.has("zoneName")
                    ) {
                        val timezoneName = it["zoneName"].asString
                        getTypeName()
                        // TimeZone.getTimeZone does not throw for an unknown name; it returns GMT,
                        // so such a name still ends the provider chain.
                        return TimeZone.getTimeZone(timezoneName)
                    }
                    throw IllegalArgumentException("Invalid response from server: $it")
                }
                ?: throw IllegalStateException("No results found on TimeZoneDB")
        }
    }

    /**
     * Provider: Google Maps API
     */
    const val GOOGLE_MAPS_URL =
        "https://maps.googleapis.com/maps/api/timezone/json?location=%s,%s&timestamp=%s"

    /**
     * Looks the zone up on the Google Maps Time Zone API, switching keys when a key's quota is
     * exhausted.
     */
    class GoogleMapsProvider : TimeZoneProvider() {
        @Throws(IOException::class)
        private fun queryWithKeyRotation(
            context: Context,
            apiKeys: RemoteConfigValue,
            url: String,
            locale: Locale,
            maxRetries: Int = 2
        ): JsonObject? {
            // Each attempt uses apiKeys.current(), and a body containing OVER_QUERY_LIMIT advances
            // to the next key and counts a retry. With the default of 2, two limit responses in a
            // row leave the loop and throw IOException. A missing key returns null, and an empty
            // or absent body throws at once.
            var retry = 0
            while (retry < maxRetries) {
                if (apiKeys.current() == null) return null
                val response =
                    ApiClient
                        .createFromUrl(context, "$url&key=${apiKeys.current()}") {
                            overrideUrl = "$url&key=${apiKeys.groupId}"
                            language = locale.language
                            useUserAgent = false
                            minFreshMinutes = 24 * 60 // 24 hours
                        }.execute()
                val responseBody: String? = response?.body?.string()
                if (responseBody?.contains("OVER_QUERY_LIMIT") == true) {
                    apiKeys.advance(true)
                    retry++
                    continue
                } else if (responseBody.isNullOrEmpty()) {
                    throw IOException("Invalid response")
                } else {
                    // Any other body is parsed as JSON without checking its status field.
                    return JsonSerializer2.fromJson(responseBody, JsonObject::class.java)
                }
            }
            throw IOException("Failed query to: $url")
        }

        override fun resolve(
            context: Context,
            apiKeysProvider: ConfigCache,
            lat: String,
            lon: String
        ): TimeZone {
            val apiKeys = apiKeysProvider.googleMapsKeyConfig
            try {
                // The timestamp is the current time in seconds, derived from milliseconds by
                // integer division.
                val url = String.format(
                    Locale.US,
                    GOOGLE_MAPS_URL, lat, lon, System.currentTimeMillis() / 1000
                )
                // A null result, a missing timeZoneId or a non-string value all fall through to
                // the throw below.
                queryWithKeyRotation(context, apiKeys, url, Locale.US)
                    ?.get("timeZoneId")
                    ?.asString
                    ?.let {
                        getTypeName()
                        return TimeZone.getTimeZone(it)
                    }
                throw IOException("Failed query to: $lat/$lon")
            } catch (e: Exception) {
                getTypeName()
                e.printStackTrace()
            }
            throw IOException("Failed query to: $lat/$lon")
        }
    }

    /**
     * The contract both providers share: take preformatted coordinate strings and either return a
     * zone or throw. The resolver treats any exception as a signal to try the next provider.
     */
    abstract class TimeZoneProvider {
        abstract fun resolve(
            context: Context,
            apiKeysProvider: ConfigCache,
            lat: String,
            lon: String,
        ): TimeZone
    }
}
