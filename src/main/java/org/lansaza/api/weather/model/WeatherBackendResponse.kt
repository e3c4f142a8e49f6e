package org.lansaza.api.weather.model

import com.google.gson.annotations.SerializedName

/**
 * The backend's weather answer as it comes over the wire: fractions for humidity, clouds and
 * precipitation chance, times in milliseconds. WeatherBackendResponseParser maps it to a
 * WeatherResponse.
 */
data class WeatherBackendResponse(
    @SerializedName("timestamp") val timestamp: Long = 0L,
    @SerializedName("current") val current: WeatherBackendResponseInstant? = null,
    @SerializedName("daily") val daily: Array<WeatherBackendResponseInstant>? = null,
    @SerializedName("hourly") val hourly: Array<WeatherBackendResponseInstant>? = null
)

/**
 * One reading of the backend: the current conditions, a day or an hour. Absent fields stay null.
 */
data class WeatherBackendResponseInstant(
    @SerializedName("timestamp") val timestamp: Long = 0L,
    @SerializedName("description") val description: String? = null,
    @SerializedName("code") val code: String? = null,
    @SerializedName("temperature") val temperature: Float? = null,
    @SerializedName("temperature_min") val temperatureMin: Float? = null,
    @SerializedName("temperature_max") val temperatureMax: Float? = null,
    @SerializedName("feels_like") val feelsLike: Float? = null,
    @SerializedName("wind_direction") val windDirection: Int? = null,
    @SerializedName("wind_speed") val windSpeed: Float? = null,
    @SerializedName("pressure") val pressure: Float? = null,
    @SerializedName("humidity") val humidity: Float? = null,
    @SerializedName("clouds") val clouds: Float? = null,
    @SerializedName("uv_index") val uvIndex: Int? = null,
    @SerializedName("precipitation") val precipitation: Float? = null,
    @SerializedName("precipitation_chance") val precipitationChance: Float? = null
)
