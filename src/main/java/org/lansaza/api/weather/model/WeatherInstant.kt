/*
 * Holds one weather reading that Gson fills from the snake_case JSON keys and that Parcelize lets
 * Android pass between components. Every field has a default: zero, empty, null or NOT_AVAILABLE.
 */
package org.lansaza.api.weather.model

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class WeatherInstant(
    @SerializedName("condition")
    override var condition: String = "",

    @SerializedName("wind_deg")
    override var windDeg: Int = 0,

    @SerializedName("wind_speed")
    override var windSpeed: Float = 0f,

    @SerializedName("pressure")
    override var pressure: Float = 0f,

    @SerializedName("humidity")
    override var humidity: Int = 0,

    @SerializedName("code")
    override var code: WeatherCode = WeatherCode.NOT_AVAILABLE,

    @SerializedName("temp")
    override var temperature: Float = Float.MIN_VALUE,

    @SerializedName("clouds")
    override var clouds: Int = 0,

    @SerializedName("uv_index")
    override var uvIndex: Int = 0,

    @SerializedName("feels_like")
    override var feelsLike: Float? = null
) : WeatherCondition {

    /**
     * toInt truncates toward zero, so 21.9 gives "Clear 21C" and -3.7 gives "-3C". The default
     * Float.MIN_VALUE is the smallest positive float, so it prints 0C.
     */
    override fun toString(): String = "$condition ${temperature.toInt()}C"
}
