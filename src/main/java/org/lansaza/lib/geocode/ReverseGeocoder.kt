package org.lansaza.lib.geocode

import android.content.Context
import android.location.Address
import androidx.annotation.WorkerThread
import kotlin.jvm.JvmStatic
import org.lansaza.config.AssetSettings
import org.lansaza.config.BuildEnv
import org.lansaza.config.LocaleSettings
import org.lansaza.lib.options.ReverseGeocoderSource
import org.lansaza.lib.remoteconfig.ApiKeysProvider
import java.util.Locale

object ReverseGeocoder {
    @JvmStatic
    fun pickPlaceName(address: Address): String {
        if (!address.locality.isNullOrBlank()) {
            return address.locality
        }
        if (!address.subLocality.isNullOrBlank()) {
            return address.subLocality
        }
        if (!address.subAdminArea.isNullOrBlank()) {
            return address.subAdminArea
        }
        if (!address.adminArea.isNullOrBlank()) {
            return address.adminArea
        }
        return ""
    }

    @JvmStatic
    fun pickNeighborhoodName(address: Address): String {
        // Prefers subLocality, then uses the same fallback as pickPlaceName.
        return if (!address.subLocality.isNullOrBlank()) {
            address.subLocality
        } else pickPlaceName(address)
    }

    @JvmStatic
    @WorkerThread
    @Throws(IllegalArgumentException::class)
    fun geocodeBySource(
        context: Context,
        apiKeysProvider: ApiKeysProvider,
        lat: Double,
        lon: Double,
        source: ReverseGeocoderSource
    ): Address? {
        val locale: Locale = LocaleSettings.getInstance(context).locale

        // In debug builds this setting forces the backend, whatever source was requested.
        if (BuildEnv.isDebugBuild() && AssetSettings.getInstance(context).isAlwaysKGeocode()) {
            return BackendGeocoder.lookupBackend(context, apiKeysProvider, lat, lon, locale)
        }

        return when (source) {
            ReverseGeocoderSource.OSM -> OsmGeocoder.lookup(context, lat, lon, locale)
            ReverseGeocoderSource.KUSTOM -> BackendGeocoder.lookupBackend(
                context,
                apiKeysProvider,
                lat,
                lon,
                locale
            )
            ReverseGeocoderSource.ANDROID -> SystemGeocoder.reverseGeocode(context, lat, lon, locale)
            ReverseGeocoderSource.GOOGLE_MAPS -> GoogleGeocoder.reverseLookup(
                context,
                apiKeysProvider,
                lat,
                lon,
                locale
            )
            // Unlike the other branches shown, AUTO throws IllegalArgumentException instead of
            // returning null when nothing resolves.
            ReverseGeocoderSource.AUTO -> GeocodeResolver.resolve(
                context,
                apiKeysProvider,
                lat,
                lon,
                locale
            )
        }
    }

    /**
     * Uses the device default locale, not the geocoding locale. Exact US or UK locales, or any
     * locale with country PL or AU, put the number first ("12 Main St"); all others give "Main St,
     * 12".
     */
    fun formatNameWithNumber(name: String, number: String): String {
        return if (Locale.getDefault() == Locale.US || Locale.getDefault() == Locale.UK ||
            Locale.getDefault().country == "PL" || Locale.getDefault().country == "AU"
        ) {
            "$number $name"
        } else {
            "$name, $number"
        }
    }
}
