package org.lansaza.lib.options;

import android.content.Context;

import java.util.Locale;

import org.lansaza.lib.serialization.Labeled;

/**
 * Weather data providers. Per provider: days of daily forecast, hours of hourly forecast (0 for
 * none) and the step between hourly entries (24 when there is no hourly forecast), whether it
 * gives a chance of rain and a precipitation amount. Backend sources are licensed through the
 * weather plugin; PLUGIN reads all of these from the installed plugin instead.
 */
public enum WeatherSource implements Labeled {
    OWM(5, 120, 3, true, true, false),
    YAHOO(10, 0, 24, false, false, false),
    YRNO(9, 48, 1, false, true, false),
    DARKSKY(7, 48, 1, true, true, true),
    ACCU(5, 12, 1, true, true, true),
    WEATHERBIT(16, 48, 1, true, true, true),
    WILLY(7, 48, 1, true, true, true),
    // weather.gov: current conditions for the U.S. only
    WEATHERGOV(0, 0, 24, false, false, false),
    PLUGIN(0, 0, 24, false, false, false);

    private final int forecastDays;
    private final int hourlyForecast;
    private final int hourlyStep;
    private final boolean chanceOfRain;
    private final boolean precipitations;
    private final boolean pluginRequired;

    WeatherSource(int forecastDays, int hourlyForecast, int hourlyStep, boolean chanceOfRain,
                  boolean precipitations, boolean pluginRequired) {
        this.forecastDays = forecastDays;
        this.hourlyForecast = hourlyForecast;
        this.hourlyStep = hourlyStep;
        this.chanceOfRain = chanceOfRain;
        this.precipitations = precipitations;
        this.pluginRequired = pluginRequired;
    }

    public int getForecastDays() {
        return forecastDays;
    }

    public int getHourlyForecast() {
        return hourlyForecast;
    }

    public int getHourlyStep() {
        return hourlyStep;
    }

    public boolean hasChanceOfRain() {
        return chanceOfRain;
    }

    public boolean hasPrecipitations() {
        return precipitations;
    }

    public boolean requiresPlugin() {
        return pluginRequired;
    }

    /**
     * What the provider's settings entry adds in brackets: the string option_weathersource_NAME_extra
     * where the app has one, else empty.
     */
    public String getExtraInfo(Context context) {
        String key = "option_weathersource_" + name().toLowerCase(Locale.ROOT) + "_extra";
        int resId = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return resId != 0 ? context.getString(resId) : "";
    }
}
