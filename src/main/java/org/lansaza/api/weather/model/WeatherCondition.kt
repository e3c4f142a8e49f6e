package org.lansaza.api.weather.model

import android.os.Parcelable

import org.lansaza.lib.utils.UnitHelper

/**
 * One weather reading: current conditions, a daily or an hourly forecast. Temperatures are in
 * Celsius, wind speed in m/s.
 */
interface WeatherCondition : Parcelable {
    val temperature: Float

    var condition: String

    var windDeg: Int

    var windSpeed: Float

    var pressure: Float

    var humidity: Int

    var code: WeatherCode

    var clouds: Int

    var uvIndex: Int

    /**
     * Feels-like temperature as the provider reported it, null when it did not.
     */
    val feelsLike: Float?
        get() = null

    val apparentTemperature: Float
        get() = resolveFeelsLike(this)

    val dewPoint: Float
        get() = computeDewPoint(this)

    fun getWindDirection(): Int = windDeg

    fun getFrostPoint(): Float = computeCorrectedTemperature(this)

    fun getWindChill(): Float = computeWindChill(this)

    companion object {
        /**
         * Celsius and m/s are converted because the coefficients are for Fahrenheit and mph; no
         * temperature or speed range is checked.
         */
        @JvmStatic
        fun computeWindChill(condition: WeatherCondition): Float {
            val temperature = UnitHelper.celsiusToFahrenheit(condition.temperature.toDouble())
            val windSpeed = UnitHelper.kmToMiles(condition.windSpeed.toDouble() * 3.6)
            val absSpeed = Math.pow(windSpeed, 0.16)
            return UnitHelper.fahrenheitToCelsius(0.6215 * temperature + 35.74 - 35.75 * absSpeed + temperature * 0.4275 * absSpeed).toFloat()
        }

        // Heat index computed in Fahrenheit and converted back to Celsius
        private fun computeHeatIndex(condition: WeatherCondition): Float {
            val temperature = UnitHelper.celsiusToFahrenheit(condition.temperature.toDouble())
            val humidity = condition.humidity
            // This simple estimate decides whether the full regression runs: 20 °C (68 °F) at 50%
            // humidity gives 66.85 °F, below 80, so about 19.4 °C is returned.
            var hi = (61.0 + temperature + (temperature - 68.0) * 1.2 + humidity * 0.094) * 0.5
            if (hi >= 80.0) {
                hi = (-42.379 + (2.04901523 * temperature)) + (humidity * 10.14333127) + (((-0.22475541) * temperature) * humidity) + ((-0.00683783) * temperature * temperature) + (((-0.05481717) * humidity) * humidity) + (temperature * 0.00122874 * temperature * humidity) + (temperature * 0.00085282 * humidity * humidity) + ((-0.00000199) * temperature * temperature * humidity * humidity)
                if (humidity < 13 && temperature >= 80.0 && temperature <= 112.0) {
                    hi -= ((13 - humidity) / 4.0) * Math.sqrt((17.0 - Math.abs(temperature - 95.0)) / 17.0)
                } else if (humidity > 85 && temperature >= 80.0 && temperature <= 87.0) {
                    // Only above 85% humidity between 80 and 87 °F is the regression raised.
                    hi += ((humidity - 85.0) / 10.0) * ((87.0 - temperature) / 5.0)
                }
            }
            return UnitHelper.fahrenheitToCelsius(hi).toFloat()
        }

        @JvmStatic
        fun computeCorrectedTemperature(condition: WeatherCondition): Float {
            val apparentK = condition.apparentTemperature + 273.15
            val temperatureK = condition.temperature + 273.15
            // The 273.15 offsets cancel in the difference, so the apparent-minus-actual gap is
            // added to a term of the actual temperature alone; with both at 20 °C the result is
            // about 17.3 °C.
            return (apparentK - temperatureK + 2671.02 / (2954.61 / temperatureK + Math.log(temperatureK) * 2.193665 - 13.3448) - 273.15).toFloat()
        }

        // Uses the explicit feels-like value when present, otherwise the computed heat index
        @JvmStatic
        fun resolveFeelsLike(condition: WeatherCondition): Float {
            return condition.feelsLike ?: computeHeatIndex(condition)
        }

        @JvmStatic
        fun computeDewPoint(condition: WeatherCondition): Float {
            // Humidity is a percentage; 0 makes log return negative infinity and the result NaN.
            val rh = condition.humidity / 100.0
            // 20 °C at 50% gives alpha about 0.675 and a dew point about 9.5 °C.
            val alpha = condition.temperature * 17.625 / (condition.temperature + 237.7) + Math.log(rh)
            return ((237.7 * alpha) / (17.625 - alpha)).toFloat()
        }
    }
}
