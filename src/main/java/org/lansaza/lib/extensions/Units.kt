/*
 * Temperature and speed conversions: Fahrenheit and Celsius both ways, m/s to mph, km/h to m/s.
 */
package org.lansaza.lib.extensions

fun fahrenheitToCelsius(value: Double) = (value - 32) * (5 / 9.0)

fun celsiusToFahrenheit(value: Double) = value * (9 / 5.0) + 32.0

fun msToMph(value: Double) = value * 2.2369362920544

fun kmhToMs(value: Double) = value / 3.6
