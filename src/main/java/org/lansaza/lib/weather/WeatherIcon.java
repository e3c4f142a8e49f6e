/*
 * Lists the weather icon kinds; the wi icon option returns one constant as text.
 */
package org.lansaza.lib.weather;

/**
 * Weather icon type holder
 */
public enum WeatherIcon {
    UNKNOWN,
    TORNADO,
    TSTORM,
    TSHOWER,
    SHOWER,
    RAIN,
    SLEET,
    LSNOW,
    SNOW,
    HAIL,
    FOG,
    WINDY,
    PCLOUDY,
    MCLOUDY,
    CLEAR
};
