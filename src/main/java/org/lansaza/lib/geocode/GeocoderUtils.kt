/*
 * Resolves places by trying geocoding sources in a fixed order, first the on-device SystemGeocoder
 * and then network services, and turns the resulting Address values into display text. The
 * forward, reverse and IP lookups read the locale from LocaleConfig and pass it to each source.
 * Network sources are tried only after NetworkUtils reports a connection. Failure is signalled by
 * throwing IllegalArgumentException rather than returning null, so callers must catch it.
 */
package org.lansaza.lib.geocode

import android.content.Context
import android.location.Address
import k.a.a.b.g_2
import org.lansaza.config.LocaleConfig
import org.lansaza.lib.KConfig
import org.lansaza.lib.KEnv
import org.lansaza.lib.KLog
import org.lansaza.lib.firebase.AnalyticsEventHelper
import org.lansaza.lib.utils.NetworkUtils
import java.util.Locale

object GeocoderUtils {
    private val logTag = KLog.makeLogTag(GeocoderUtils::class.java)

    /**
     * Geocode an address to a Location
     */
    @JvmStatic
    @Throws(IllegalArgumentException::class)
    fun geocodeAddress(ctx: Context, search: String): Address {
        val locale = LocaleConfig.getInstance(ctx).locale

        // 1st attempt using system geocoder
        var address = SystemGeocoder.forwardGeocode(ctx, search, locale)
        if (address != null) {
            return address
        }

        // 2nd attempt using google maps
        if (!NetworkUtils.isNetworkConnected(ctx)) {
            // When offline, the search fails here without trying the Maps geocoder, and the
            // message does not include the search text.
            throw IllegalArgumentException("No Connection")
        }

        // 2nd attempt using google maps
        address = GoogleMapsGeocoder.forwardGeocode(ctx, search, locale)
        if (address == null) {
            KLog.w(logTag, "Unable to resolve address: $search")
            throw IllegalArgumentException("Unable to resolve via Maps Geocoder: $search")
        }
        return address
    }

    /**
     * Geocode an IP address to a Location
     */
    @JvmStatic
    fun geocodeIp(ctx: Context, ip: String? = null): Address {
        val locale = LocaleConfig.getInstance(ctx).locale
        return IPAPIGeocoder.geocodeIp(ctx, locale, ip)
    }

    /**
     * Get a default address for Rome
     */
    @JvmStatic
    fun getDefaultAddress(): Address {
        return Address(Locale.getDefault()).apply {
            locality = "Unknown Location"
            setLatitude(41.890251)
            setLongitude(12.492373)
        }
    }

    /**
     * Format an address as "locality, country"
     */
    @JvmStatic
    fun formatAddress(address: Address): String {
        val name = getLocalityName(address)
        // The country code is preferred over the country name when both pass the g_2.a check. If
        // neither passes, the locality name is returned alone, with no comma.
        val country = if (!g_2.a(address.countryCode)) {
            address.countryCode
        } else if (!g_2.a(address.countryName)) {
            address.countryName
        } else return name
        return g_2.a(String.format("%s, %s", name, country))
    }

    /**
     * Reverse geocode a Location to an Address, in that order:
     * - Using the default Geocoder;
     * - Using OpenStreetMap Maps API
     * - Using Kustom Rocks
     */
    @JvmStatic
    @Throws(IllegalArgumentException::class)
    fun reverseGeocode(ctx: Context, lat: Double?, lon: Double?): Address {
        val locale = LocaleConfig.getInstance(ctx).locale
        var address: Address?

        if (KEnv.isRocksGeocoderAvailable() && KConfig.getInstance(ctx).isAlwaysGeocode) {
            return KustomRocksGeocoder.reverseGeocode(ctx, lat!!, lon!!, locale)
        }

        // 1st attempt using system geocoder
        address = SystemGeocoder.reverseGeocode(ctx, lat!!, lon!!, locale)
        if (address != null) {
            return address
        }

        // 2nd attempt using OSM
        if (!NetworkUtils.isNetworkConnected(ctx)) {
            throw IllegalArgumentException("Network required")
        }

        address = OpenStreetMapGeocoder.reverseGeocode(ctx, lat, lon, locale)
        if (address != null) {
            return address
        }

        address = KustomRocksGeocoder.reverseGeocode(ctx, lat, lon, locale)
        // A failed-outcome analytics event carrying the coordinates is sent only when every source
        // has returned null.
        if (address == null) {
            KLog.w(logTag, "Unable to resolve location: $lat/$lon")
            AnalyticsEventHelper(ctx, "geocode_reverse").setOutcome(false)
                    .setLocation(lat, lon)
                    .setGroup("GeocodeFailure")
                    .setItemId("GeocodeFailure")
                    .send()
            throw IllegalArgumentException("Unable to resolve location: $lat/$lon")
        }
        return address
    }

    /**
     * Reverse geocode a Location to a formatted textual format
     */
    @JvmStatic
    fun reverseGeocodeName(ctx: Context, lat: Double, lon: Double): String? {
        val name: String? = null
        // When offline, this logs a warning and returns null. The system geocoder is never
        // consulted here.
        if (!NetworkUtils.isNetworkConnected(ctx)) {
            KLog.w(logTag, "No network")
        } else {
            return GoogleMapsGeocoder.reverseGeocodeName(ctx, lat, lon)
        }
        return name
    }

    /**
     * Get the best available locality name from the given address
     */
    @JvmStatic
    fun getLocalityName(address: Address): String {
        // The fields are tried from most to least specific, skipping null or blank ones. For
        // example, a blank locality and subLocality with subAdminArea set gives subAdminArea. If
        // all four fields are empty, the result is "" rather than null.
        if (!address.locality.isNullOrBlank()) {
            return address.locality
        }
        if (!address.subLocality.isNullOrBlank()) {
            return address.subLocality
        }
        if (!address.subAdminArea.isNullOrBlank()) {
            return address.subAdminArea
        }
        return if (!address.adminArea.isNullOrBlank()) {
            address.adminArea
        } else ""
    }

    fun formatNameAndNumber(name: String, number: String): String {
        // For name "Main St" and number "12", an exact Locale.US or Locale.UK, or any locale with
        // country PL or AU, gives "12 Main St"; any other locale gives "Main St, 12". Because the
        // whole Locale is compared, es_US gets the second form.
        return if (Locale.getDefault() == Locale.US || Locale.getDefault() == Locale.UK || Locale.getDefault().country == "PL"
                || Locale.getDefault().country == "AU") {
            "$number $name"
        } else "$name, $number"
    }
}
