/*
 * Stores and reads weather settings through the base provider's string get and put calls. It turns
 * stored strings back into enums, a plugin description and location preferences, with a fallback
 * whenever a value is missing or can't be parsed. The chosen weather source drives the capability
 * and naming properties: for the plugin source they come from the stored plugin JSON, otherwise
 * from the enum itself. Locations are parsed lazily into a four-slot cache that setLocation and
 * onConfigChanged clear, so reads after a change see the stored value.
 */
package org.lansaza.config

import android.content.Context
import org.lansaza.config.provider.BaseConfigProvider
import org.lansaza.lib.AppLogger
import org.lansaza.lib.aqi.AqSource
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.options.LocationPreference
import org.lansaza.lib.options.ReverseGeocoderSource
import org.lansaza.lib.options.WeatherSource
import org.lansaza.lib.serialization.JsonSerializer2
import org.lansaza.lib.utils.LazyValue
import org.lansaza.lib.weather.WeatherPlugin

/**
 * Helper methods for accessing weather preferences
 */
class WeatherPrefs private constructor(context: Context) : BaseConfigProvider(context, true) {

    /**
     * Cache of parsed locations, one slot for each index 0 to 3; a null slot means it has not yet
     * been read from storage.
     */
    private var locations: Array<LocationPreference?> = arrayOfNulls(4)

    /**
     * Decoded anew on each read, never cached; any exception while decoding is logged and becomes
     * null, which the properties below map to their fallbacks.
     */
    private var weatherPlugin: WeatherPlugin?
        get() = try {
            WeatherPlugin.fromJson(getString(WEATHER_PLUGIN_KEY, ""))
        } catch (e: Exception) {
            AppLogger.warnWithException(
                this.getTypeName(),
                "Unable to read weather plugin info",
                e
            )
            null
        }
        set(plugin) {
            // A null plugin is written as an empty string rather than removing the key.
            val json = plugin?.let { JsonSerializer2.toJson(it) } ?: ""
            putString(WEATHER_PLUGIN_KEY, json)
        }

    override fun onConfigChanged() {
        // Drops every cached location so the next getLocation call rereads storage after the
        // configuration changes.
        locations = arrayOfNulls(4)
    }

    fun setWeatherProvider(value: WeatherSource) {
        // Stored by enum name so that weatherSource can restore it with valueOf.
        putString(WEATHER_PROVIDER_KEY, value.toString())
    }

    val weatherSource: WeatherSource
        get() {
            return try {
                // A missing key gives OWM; an unrecognised name makes valueOf throw, and the catch
                // below also returns OWM.
                WeatherSource.valueOf(getString(WEATHER_PROVIDER_KEY, WeatherSource.OWM.toString()))
            } catch (e: Exception) {
                WeatherSource.OWM
            }
        }

    val hourlyStep: Int
        get() = when (val source = weatherSource) {
            // When the plugin can't be read, a step of 24 is used.
            WeatherSource.PLUGIN -> weatherPlugin?.hourlyStep ?: 24
            else -> source.hourlyStep
        }

    val hasRain: Boolean
        get() = when (val source = weatherSource) {
            WeatherSource.PLUGIN -> weatherPlugin?.hasChanceOfRain() ?: false
            else -> source.hasChanceOfRain()
        }

    val hasPrecipitation: Boolean
        get() = when (val source = weatherSource) {
            WeatherSource.PLUGIN -> weatherPlugin?.hasPrecipitations() ?: false
            else -> source.hasPrecipitations()
        }

    val providerLabel: String
        get() = when (val source = weatherSource) {
            // Falls back to a fixed error label for an unreadable plugin, while providerName uses
            // a different fallback text.
            WeatherSource.PLUGIN -> weatherPlugin?.name ?: "Plugin Error"
            else -> source.label(context)
        }

    val providerName: String
        get() = when (val source = weatherSource) {
            WeatherSource.PLUGIN -> weatherPlugin?.name ?: "UNKNOWN"
            else -> source.toString()
        }

    /**
     * Fixed value; no stored setting is consulted.
     */
    val airQualitySource: AqSource
        get() = AqSource.WAQI

    /**
     * Where the air quality provider is reached; the provider's public service unless set.
     */
    val airQualityUrl: String
        get() = getString(AIR_QUALITY_URL_KEY, "https://api.waqi.info")

    /**
     * Where the OpenWeatherMap provider is reached; the provider's public service unless set.
     */
    val weatherUrl: String
        get() = getString(WEATHER_URL_KEY, "https://api.openweathermap.org/data/2.5")

    /**
     * Where the weather.gov provider is reached; its public service unless set.
     */
    val weatherGovUrl: String
        get() = getString(WEATHER_GOV_URL_KEY, "https://api.weather.gov")

    /**
     * Where the weather.com (YAHOO source) provider is reached; its public service unless set.
     */
    val weatherComUrl: String
        get() = getString(WEATHER_COM_URL_KEY, "http://wxdata.weather.com/wxdata")

    /**
     * Where the yr.no provider (MET Norway) is reached; its public service unless set.
     */
    val yrnoUrl: String
        get() = getString(YRNO_URL_KEY, "https://api.met.no/weatherapi")

    /**
     * Where the Google Maps geocoder is reached; its public service unless set.
     */
    val googleMapsUrl: String
        get() = getString(GOOGLE_MAPS_URL_KEY, "https://maps.googleapis.com/maps/api")

    /**
     * Where the backend reverse geocoder is reached; its public service unless set.
     */
    val geoBackendUrl: String
        get() = getString(GEO_BACKEND_URL_KEY, "https://api.geo.example")

    /**
     * Where the OpenStreetMap reverse geocoder is reached; its public service unless set.
     */
    val osmUrl: String
        get() = getString(OSM_URL_KEY, "https://nominatim.openstreetmap.org")

    /**
     * An index at or past the cache size is logged and replaced by 0, so index 5 returns location
     * 0. On a cache miss, the stored string for that slot is parsed and cached; if nothing is
     * stored, the per-index default name is parsed instead.
     */
    fun getLocation(index: Int): LocationPreference {
        var _index = index
        if (_index >= locations.size){
            AppLogger.error(this.getTypeName(), "Invalid location index: $_index" )
            _index = 0
        }
        if (locations[_index] == null) {
            val def = LocationPreference.getDefaultName(context, _index)
            locations[_index] =
                LocationPreference.parse(
                    getString(
                        locationKey(_index),
                        def
                    )
                )
        }
        // The elvis covers a slot that is still null after parsing.
        return locations[_index] ?: LocationPreference.UNKNOWN
    }

    fun setLocation(index: Int, value: String) {
        // Clears the slot before writing so the next getLocation parses the new value. There is no
        // out-of-range fallback here, so the index must be 0 to 3.
        locations[index] = null
        putString(locationKey(index), value)
    }

    fun setReverseGeocoder(value: ReverseGeocoderSource) {
        putString(REVERSE_GEOCODER_KEY, value.toString())
    }

    val reverseGeocoder: ReverseGeocoderSource
        get() {
            return try {
                // Same pattern as weatherSource: a missing or unrecognised name gives AUTO.
                ReverseGeocoderSource.valueOf(getString(REVERSE_GEOCODER_KEY, ReverseGeocoderSource.AUTO.toString()))
            } catch (e: Exception) {
                ReverseGeocoderSource.AUTO
            }
        }

    /**
     * The companion hands the private constructor to LazyValue, so outside code gets instances
     * through it instead of constructing them.
     */
    companion object Statics : LazyValue<WeatherPrefs, Context>(::WeatherPrefs) {

        fun locationKey(index: Int): String {
            // Builds one key per slot from the prefix and the index, so index 2 gives
            // "settings_location2".
            return LOCATION_KEY + index
        }

        const val WEATHER_PROVIDER_KEY = "settings_weather_provider"
        const val WEATHER_PLUGIN_KEY = "settings_weather_plugin"
        const val LOCATION_KEY = "settings_location"
        const val REVERSE_GEOCODER_KEY = "settings_reverse_geocoder"
        const val AIR_QUALITY_URL_KEY = "settings_air_quality_url"
        const val WEATHER_URL_KEY = "settings_weather_url"
        const val OSM_URL_KEY = "settings_osm_url"
        const val WEATHER_GOV_URL_KEY = "settings_weather_gov_url"
        const val WEATHER_COM_URL_KEY = "settings_weather_com_url"
        const val YRNO_URL_KEY = "settings_yrno_url"
        const val GOOGLE_MAPS_URL_KEY = "settings_google_maps_url"
        const val GEO_BACKEND_URL_KEY = "settings_geo_backend_url"
    }
}
