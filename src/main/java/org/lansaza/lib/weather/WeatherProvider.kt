package org.lansaza.lib.weather

import android.content.Context
import org.lansaza.api.weather.model.WeatherRequest
import org.lansaza.api.weather.model.WeatherResponse
import org.lansaza.lib.remoteconfig.ConfigCache

/**
 * A weather source: answers a request for a position with current conditions and forecasts.
 */
interface WeatherProvider {
    @Throws(WeatherException::class)
    fun getWeather(context: Context, apiKeysProvider: ConfigCache, request: WeatherRequest): WeatherResponse
}
