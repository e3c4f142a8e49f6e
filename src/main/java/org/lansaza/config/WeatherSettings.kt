/*
 * Holds the weather preferences: weather source, reverse geocoder, plugin description and up to
 * four saved locations. Enum settings are stored by name and read back with valueOf, with a fixed
 * default when the name is missing or unreadable. When the source is PLUGIN, the capability
 * getters parse the stored plugin JSON on every read and use fixed fallbacks if it cannot be read.
 * Parsed locations are cached per slot until setLocation clears one slot or onSettingsChanged
 * clears them all.
 */
package org.lansaza.config

import android.content.Context
import org.lansaza.config.provider.ConfigStore
import org.lansaza.lib.Logger
import org.lansaza.lib.aqi.AqSource
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.options.LocationPreference
import org.lansaza.lib.options.ReverseGeocoderSource
import org.lansaza.lib.options.WeatherSource
import org.lansaza.lib.serialization.toJsonAny
import org.lansaza.lib.utils.LazyValue
import org.lansaza.lib.weather.WeatherPlugin

/**
 * The constructor is private, so instances come only from the factory given to LazyValue in the
 * companion.
 */
class WeatherSettings private constructor(context: Context) : ConfigStore(context, true) {

    /**
     * One cached entry per slot 0 to 3; null means the slot has not been parsed yet.
     */
    private var locations: Array<LocationPreference?> = arrayOfNulls(4)

    /**
     * Hours between forecast entries; for PLUGIN it falls back to 24 when the plugin info cannot
     * be loaded.
     */
    val hourlyStep: Int
        get() {
            val provider = weatherSource
            if (provider == WeatherSource.PLUGIN) {
                val plugin = loadWeatherPlugin()
                return plugin?.hourlyStep ?: 24
            }
            return provider.hourlyStep
        }

    val weatherLabel: String
        get() {
            val weatherProvider = weatherSource
            if (weatherProvider == WeatherSource.PLUGIN) {
                val plugin = loadWeatherPlugin()
                return plugin?.name ?: "Plugin Error"
            }
            return weatherProvider.label(context)
        }

    val weatherName: String
        get() {
            val weatherProvider = weatherSource
            if (weatherProvider == WeatherSource.PLUGIN) {
                val plugin = loadWeatherPlugin()
                return plugin?.componentShortName ?: "UNKNOWN"
            }
            return weatherProvider.toString()
        }

    fun setLocation(index: Int, value: String) {
        // Clears only the cached slot so the next getLocation parses the new value; indices
        // outside 0..3 are still written to storage but never cached.
        if (index in locations.indices) locations[index] = null
        setString(LOCATION_KEY + index, value)
    }

    fun setReverseGeocoder(value: ReverseGeocoderSource) =
        setString(REVERSE_GEOCODER_KEY, value.toString())

    fun setWeatherProvider(value: WeatherSource) =
        setString(WEATHER_PROVIDER_KEY, value.toString())

    override fun onSettingsChanged() {
        // Drops every cached location so changed values are re-read on next access.
        locations = arrayOfNulls(4)
    }

    /**
     * Always WAQI; no stored preference is consulted.
     */
    fun getAqSource() = AqSource.WAQI

    fun getLocation(index: Int): LocationPreference {
        var idx = index
        // Indices of 4 or more are logged and redirected to slot 0, so getLocation(5) returns the
        // first location.
        if (index >= locations.size) {
            Logger.error(logTag(), "Invalid location index: $index")
            idx = 0
        }
        // The slot is parsed on first access. If nothing is stored, LocationPreference.getDefaultName for
        // that slot is parsed instead.
        if (locations[idx] == null) {
            val default = LocationPreference.getDefaultName(context, idx)
            val value = getString(locationKey(idx), default)
            locations[idx] = LocationPreference.parse(value)
        }
        // Returns LocationPreference.UNKNOWN when parsing left the slot null.
        return locations[idx] ?: LocationPreference.UNKNOWN
    }

    private fun saveWeatherPlugin(plugin: WeatherPlugin?) {
        val value = plugin?.toJsonAny() ?: ""
        setString(WEATHER_PLUGIN_KEY, value)
    }

    private fun loadWeatherPlugin(): WeatherPlugin? {
        return try {
            // Parses on every call; any exception from fromJson is logged and turned into null.
            WeatherPlugin.fromJson(getString(WEATHER_PLUGIN_KEY, ""))
        } catch (e: Exception) {
            Logger.warning(logTag(), "Unable to read weather plugin info", e)
            null
        }
    }

    val reverseGeocoderSource: ReverseGeocoderSource
        get() =
            try {
                ReverseGeocoderSource.valueOf(
                    getString(
                        REVERSE_GEOCODER_KEY,
                        ReverseGeocoderSource.AUTO.toString()
                    )
                )
            } catch (e: Exception) {
                ReverseGeocoderSource.AUTO
            }

    val weatherSource: WeatherSource
        get() =
            try {
                WeatherSource.valueOf(
                    getString(
                        WEATHER_PROVIDER_KEY,
                        WeatherSource.OWM.toString()
                    )
                )
            } catch (e: Exception) {
                WeatherSource.OWM
            }

    val isRainExpected: Boolean
        get() {
            val provider = weatherSource
            if (provider == WeatherSource.PLUGIN) {
                val plugin = loadWeatherPlugin()
                return plugin?.hasChanceOfRain() ?: false
            }
            return provider.hasChanceOfRain()
        }

    val isPrecipitationExpected: Boolean
        get() {
            val provider = weatherSource
            if (provider == WeatherSource.PLUGIN) {
                val plugin = loadWeatherPlugin()
                return plugin?.hasPrecipitations() ?: false
            }
            return provider.hasPrecipitations()
        }

    companion object : LazyValue<WeatherSettings, Context>({ WeatherSettings(it) }) {
        const val WEATHER_PROVIDER_KEY = "settings_weather_provider"
        const val WEATHER_PLUGIN_KEY = "settings_weather_plugin"
        const val LOCATION_KEY = "settings_location"
        const val REVERSE_GEOCODER_KEY = "settings_reverse_geocoder"

        // Builds the same key setLocation writes, e.g. slot 2 maps to settings_location2.
        fun locationKey(index: Int) = LOCATION_KEY + index
    }
}
