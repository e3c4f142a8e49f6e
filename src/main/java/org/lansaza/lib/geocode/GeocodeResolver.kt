/*
 * Runs the automatic fallback chain for reverse geocoding. SystemGeocoder is tried first, then
 * OsmGeocoder, then BackendGeocoder, and the first non-null Address wins. Any failure ends in an
 * IllegalArgumentException instead of a null result.
 */
package org.lansaza.lib.geocode

import android.content.Context
import android.location.Address
import org.lansaza.lib.AppLogger
import org.lansaza.lib.analytics.AnalyticsEventBuilder
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.extensions.isNetworkConnected
import org.lansaza.lib.remoteconfig.ConfigCache
import java.util.Locale

object GeocodeResolver {

    @JvmStatic
    fun resolve(
        context: Context,
        apiKeysProvider: ConfigCache,
        lat: Double,
        lon: Double,
        locale: Locale
    ): Address {
        SystemGeocoder.reverseGeocode(context, lat, lon, locale)?.let { return it }
        // The lookups after this point need the network, so when offline the method throws here
        // before trying them.
        if (!context.isNetworkConnected()) {
            throw IllegalArgumentException("Network required")
        }
        OsmGeocoder.lookup(context, lat, lon, locale)?.let { return it }
        BackendGeocoder.lookupBackend(context, apiKeysProvider, lat, lon, locale)?.let { return it }

        AppLogger.warn(getTypeName(), "Unable to resolve location: $lat/$lon")
        AnalyticsEventBuilder(context, "geocode_reverse")
            .setTransactionSuccess(false)
            .setLocation(lat, lon)
            .setGroupId("GeocodeFailure")
            .setItemId("GeocodeFailure")
            .logEvent()
        // Callers must catch this exception, because the method never returns null.
        throw IllegalArgumentException("Unable to resolve location: $lat/$lon")
    }
}
