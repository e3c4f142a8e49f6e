/*
 * Looks up an approximate location from an IP address through ip-api.com and maps the JSON onto an
 * Address. With no address given, the request goes to the bare endpoint; otherwise the IP is
 * appended to the path. Results without a city are dropped, and any error becomes null after a
 * logged warning.
 */
package org.lansaza.lib.geocode

import android.content.Context
import android.location.Address
import android.os.Bundle
import java.util.Locale
import kotlin.jvm.JvmStatic
import org.lansaza.http.ApiClient
import org.lansaza.lib.AppLogger
import org.lansaza.lib.analytics.AnalyticsEventBuilder
import org.lansaza.lib.extensions.getTypeName

/**
 * Class that provides access to the ip-api.com geolocation API.
 */
object IpGeocoder {
    private const val IP_API_URL = "http://ip-api.com/json"

    /**
     * Configure the http call
     */
    private fun configureHttpCall(
        locale: Locale
    ): ApiClient.Factory.Builder.() -> Unit = {
        language = locale.language
        useUserAgent = false
        minFreshMinutes = 120
    }

    /**
     * Find approximate location (without GPS) based on IP address.
     */
    @JvmStatic
    fun lookupIp(
        context: Context,
        locale: Locale,
        ipAddress: String? = null
    ): Address? {
        try {
            // Both null and "" select the bare endpoint.
            val url = if (ipAddress.isNullOrEmpty()) {
                IP_API_URL
            } else {
                "$IP_API_URL/$ipAddress"
            }
            ApiClient.createFromUrl(context, url, configureHttpCall(locale))
                .parseJson()?.also { result ->
                return Address(locale).apply {
                    // lon and lat are read without a null check, so a reply missing them throws
                    // and ends up as null in the catch.
                    longitude = result["lon"].asDouble
                    latitude = result["lat"].asDouble
                    adminArea = result["regionName"]?.asString
                    // The city fills both subAdminArea and locality, so the locality check below
                    // passes exactly when a city exists.
                    subAdminArea = result["city"]?.asString
                    this@apply.locality = result["city"]?.asString
                    postalCode = result["zip"]?.asString
                    countryCode = result["countryCode"]?.asString
                    countryName = Locale("", countryCode).displayCountry
                }.takeIf { !it.locality.isNullOrEmpty() }
                    ?.also {
                        // Success is reported with the "GeoBackend" group and item IDs, while the
                        // extras mark the source as "IP".
                        AnalyticsEventBuilder(context, "geocode_reverse")
                            .setTransactionSuccess(true)
                            .setGroupId("GeoBackend")
                            .setItemId("GeoBackend")
                            .logEvent()
                        it.extras = Bundle().apply {
                            putString("source", "IP")
                        }
                    }
            }
        } catch (e: Exception) {
            AppLogger.warnWithException(
                getTypeName(),
                "Unable to resolve location from IP APIs",
                e
            )
        }
        return null
    }
}
