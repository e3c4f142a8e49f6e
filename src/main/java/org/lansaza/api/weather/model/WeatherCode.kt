package org.lansaza.api.weather.model

import org.lansaza.lib.weather.WeatherIcon

/**
 * The sky and precipitation state of a weather condition. Parcels and JSON keep it by its name.
 */
enum class WeatherCode {
    NOT_AVAILABLE,
    TORNADO,
    TROPICAL_STORM,
    HURRICANE,
    SEVERE_THUNDERSTORMS,
    THUNDERSTORMS,
    MIXED_RAIN_SNOW,
    MIXED_SNOW_SLEET,
    FREEZING_DRIZZLE,
    DRIZZLE,
    FREEZING_RAIN,
    SHOWERS,
    HEAVY_SHOWERS,
    SCATTERED_SHOWERS,
    SNOW_FLURRIES,
    SNOW_SHOWERS,
    SNOW,
    HEAVY_SNOW,
    HAIL,
    SLEET,
    DUST,
    FOGGY,
    HAZE,
    SMOKY,
    WINDY,
    CLOUDY,
    MOSTLY_CLOUDY,
    PARTLY_CLOUDY,
    FAIR,
    CLEAR;

    /**
     * The icon group a preset draws for this condition.
     */
    fun getIcon(): WeatherIcon = when (this) {
        NOT_AVAILABLE -> WeatherIcon.UNKNOWN
        TORNADO, TROPICAL_STORM, HURRICANE -> WeatherIcon.TORNADO
        SEVERE_THUNDERSTORMS, THUNDERSTORMS -> WeatherIcon.TSTORM
        SHOWERS, HEAVY_SHOWERS, SCATTERED_SHOWERS -> WeatherIcon.SHOWER
        DRIZZLE, FREEZING_DRIZZLE, FREEZING_RAIN -> WeatherIcon.RAIN
        MIXED_RAIN_SNOW, MIXED_SNOW_SLEET, SLEET -> WeatherIcon.SLEET
        SNOW_FLURRIES, SNOW_SHOWERS -> WeatherIcon.LSNOW
        SNOW, HEAVY_SNOW -> WeatherIcon.SNOW
        HAIL -> WeatherIcon.HAIL
        DUST, FOGGY, HAZE, SMOKY -> WeatherIcon.FOG
        WINDY -> WeatherIcon.WINDY
        PARTLY_CLOUDY -> WeatherIcon.PCLOUDY
        CLOUDY, MOSTLY_CLOUDY -> WeatherIcon.MCLOUDY
        FAIR, CLEAR -> WeatherIcon.CLEAR
    }

    companion object {
        /**
         * Maps a numeric condition code of the classic weather feeds (0 tornado ... 47 isolated
         * thundershowers; day and night variants fold into one) to its WeatherCode; unknown
         * numbers, such as 3200, give NOT_AVAILABLE.
         */
        @JvmStatic
        fun get(code: Int): WeatherCode = when (code) {
            0 -> TORNADO
            1 -> TROPICAL_STORM
            2 -> HURRICANE
            3 -> SEVERE_THUNDERSTORMS
            4, 37, 38, 39, 45, 47 -> THUNDERSTORMS
            5 -> MIXED_RAIN_SNOW
            6, 18 -> SLEET
            7 -> MIXED_SNOW_SLEET
            8 -> FREEZING_DRIZZLE
            9 -> DRIZZLE
            10 -> FREEZING_RAIN
            11 -> SHOWERS
            12 -> HEAVY_SHOWERS
            40 -> SCATTERED_SHOWERS
            13 -> SNOW_FLURRIES
            14, 42, 46 -> SNOW_SHOWERS
            15, 16 -> SNOW
            41, 43 -> HEAVY_SNOW
            17, 35 -> HAIL
            19 -> DUST
            20 -> FOGGY
            21 -> HAZE
            22 -> SMOKY
            23, 24 -> WINDY
            26 -> CLOUDY
            27, 28 -> MOSTLY_CLOUDY
            29, 30, 44 -> PARTLY_CLOUDY
            33, 34 -> FAIR
            31, 32, 36 -> CLEAR
            else -> NOT_AVAILABLE
        }
    }
}
