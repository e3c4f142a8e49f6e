/*
 * Provides plain conversions between temperature and speed units, compass points to degrees, and
 * fractions to whole percentages.
 */
package org.lansaza.lib.extensions

/**
 * Example: 100 °C × 1.8 + 32 = 212 °F.
 */
fun celsiusToFahrenheit(celsius: Double): Double = celsius * 1.8 + 32

fun celsiusToFahrenheitFloat(celsius: Float): Float = celsiusToFahrenheit(celsius.toDouble()).toFloat()

/**
 * The factor is 5/9. Example: (212 − 32) × 5/9 = 100.
 */
fun fahrenheitToCelsius(fahrenheit: Double): Double = (fahrenheit - 32) * 0.5555555555555556

fun fahrenheitToCelsiusFloat(fahrenheit: Float): Float = fahrenheitToCelsius(fahrenheit.toDouble()).toFloat()

fun kmhToMs(kmh: Double): Double = kmh / 3.6

fun kmhToMsFloat(kmh: Float): Float = kmhToMs(kmh.toDouble()).toFloat()

fun msToMph(ms: Double): Double = ms * 2.2369362920544

fun msToMphFloat(ms: Float): Float = msToMph(ms.toDouble()).toFloat()

fun mphToMs(mph: Double): Double = mph / 2.2369362920544

/**
 * Only the eight upper-case points match, and any other string gives 0, the same value as "N".
 */
fun String.compassToDegrees(): Int = when (this) {
    "N" -> 0
    "NE" -> 45
    "E" -> 90
    "SE" -> 135
    "S" -> 180
    "SW" -> 225
    "W" -> 270
    "NW" -> 315
    else -> 0
}

/**
 * The value is clamped and then truncated. For example, 0.456 gives 45 and 1.5 gives 100.
 */
fun Float.fractionToPercent(): Int = (this.coerceIn(0f,1f) * 100F).toInt()
