/*
 * Holds one saved location: a name, coordinates and a time zone id, read from JSON through Gson
 * field names. The isGPS flag decides whether the location reads as the automatic GPS choice or as
 * its stored name. parse sets the flag false only when the JSON is read. An empty string, an
 * exception or a null result falls back to a default instance, where the flag stays true.
 */
package org.lansaza.lib.options

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import java.util.TimeZone
import org.lansaza.config.R as AppResources
import org.lansaza.lib.AppLogger
import org.lansaza.lib.serialization.JsonSerializer2

/**
 * A class encapsulating a location for widgets that use it
 *
 */
data class LocationPreference private constructor(
    @SerializedName("name") val name: String? = null,
    @SerializedName("latitude") val latitude: Double = 0.0,
    @SerializedName("longitude") val longitude: Double = 0.0,
    @SerializedName("timezoneid") val timezoneId: String = TimeZone.getDefault().id
) {


	@Transient
	var isGPS: Boolean = true

    @SuppressLint("DefaultLocale")
    fun getDisplayName(context: Context): String {
		// A GPS instance shows the localized automatic label and never its stored name. A manual
		// instance with a null name shows an empty string.
		if (isGPS) {
			return context.getString(AppResources.string.settings_location_automatic)
		} else {
			return name ?: ""
		}
	}

    override fun toString(): String {
		if (isGPS) {
			return "GPS"
		} else {
			return name ?: "Unknown"
		}
	}

    /**
     * Each value is rounded to two decimals in the default locale, so 48.8566 and 2.3522 give
     * "48.86 / 2.35", or "48,86 / 2,35" in comma-decimal locales.
     */
    fun formatCoordinates(): String {
        return String.format("%.2f / %.2f", latitude, longitude)
            .trim()
    }

    companion object {
        private val TAG = AppLogger.tagFor(LocationPreference::class.java)
        /**
         * The time zone is read once, when the companion is initialized. isGPS is left true, so
         * toString on this constant returns "GPS" rather than "Unknown".
         */
        val UNKNOWN: LocationPreference = LocationPreference(
            "Unknown", 0.0, 0.0,
            TimeZone.getDefault().id
        )


        @JvmStatic
        fun parse(json: String): LocationPreference {
            // The fallback instance has a null name, zero coordinates, the current default zone
            // and isGPS true. Failures are logged with the raw JSON string.
            if (!TextUtils.isEmpty(json)) {
                try {
                    val jsonObject = JsonSerializer2.fromJson(json, LocationPreference::class.java)
                    if (jsonObject != null) {
                        jsonObject.isGPS = false
                        return jsonObject
                    }
                } catch (e: Exception) {
                    AppLogger.error(TAG, "Unable to unserialize location preference: $json")
                }

            }
            return LocationPreference()
        }

        @JvmStatic
        fun create(name: String, latitude: Double, longitude: Double, tz: String) = LocationPreference(name, latitude, longitude, tz)

        @JvmStatic
        fun getDefaultName(context: Context, number: Int): String {
            // Only 1, 2 and 3 have default names. Any other number gives an empty string.
            when (number) {
                1 -> return context.getString(AppResources.string.default_location1)
                2 -> return context.getString(AppResources.string.default_location2)
                3 -> return context.getString(AppResources.string.default_location3)
                else -> return ""
            }
        }

    }
}
