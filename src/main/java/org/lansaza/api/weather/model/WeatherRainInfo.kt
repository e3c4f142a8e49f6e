/*
 * Declares mutable rain chance and rain amount for implementers to expose.
 */
package org.lansaza.api.weather.model

interface WeatherRainInfo {
    var rainChance: Int
    var rain: Float
}
