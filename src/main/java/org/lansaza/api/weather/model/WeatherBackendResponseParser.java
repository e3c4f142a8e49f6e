/*
 * Turns a backend weather JSON object into a WeatherResponse. Gson first maps the object onto
 * WeatherBackendResponse. The current instant and each daily and hourly entry are then copied into
 * model objects. Missing numbers get fixed defaults, and fractional values become whole
 * percentages. The builder marks the result successful and stamps an expiry derived from the
 * backend timestamp. A null input fails with IOException before any parsing.
 */
package org.lansaza.api.weather.model;

import com.google.gson.JsonObject;

import java.io.IOException;

import kotlin.jvm.JvmClassMappingKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.lansaza.lib.serialization.EnumExtensionsKtKt;
import org.lansaza.lib.serialization.GsonProvider;

public final class WeatherBackendResponseParser {
    /**
     * Shared instance; the parser keeps no fields, so one object serves every caller.
     */
    @NotNull
    public static final WeatherBackendResponseParser INSTANCE = new WeatherBackendResponseParser();

    /**
     * Private so INSTANCE stays the only instance.
     */
    private WeatherBackendResponseParser() {
    }

    /**
     * Either returns a fully built response or throws; no partially filled result escapes.
     */
    @NotNull
    public final WeatherResponse parse(@Nullable JsonObject jsonObject) throws IOException {
        // Reported as IOException so callers treat it like any other failed backend read.
        if (jsonObject == null) {
            throw new IOException("Backend data is null");
        }

        WeatherBackendResponse backendResponse = GsonProvider.INSTANCE.getGson().fromJson(jsonObject, WeatherBackendResponse.class);
        // The response stays valid for 300000 past the backend timestamp; e.g. a timestamp of
        // 1000000 gives expiresAt 1300000.
        long expiresAt = backendResponse.getTimestamp() + 300000;

        WeatherBackendResponseInstant current = backendResponse.getCurrent();
        // A missing current block leaves currentInstant null. Missing fields become an empty
        // description, zero wind, pressure, UV and percentages, and Float.MIN_VALUE for
        // temperature. Humidity and clouds arrive as fractions, are multiplied by 100 and
        // truncated, so 0.456 becomes 45. The weather code is looked up by name through
        // enumFromName, and feelsLike is passed on unchanged, null included.
        org.lansaza.api.weather.model.WeatherInstant currentInstant = current == null ? null : new org.lansaza.api.weather.model.WeatherInstant(
            current.getDescription() == null ? "" : current.getDescription(),
            current.getWindDirection() == null ? 0 : current.getWindDirection().intValue(),
            current.getWindSpeed() == null ? 0f : current.getWindSpeed().floatValue(),
            current.getPressure() == null ? 0f : current.getPressure().floatValue(),
            (int) ((current.getHumidity() == null ? 0f : current.getHumidity().floatValue()) * 100),
            (WeatherCode) EnumExtensionsKtKt.enumFromName(current.getCode(), JvmClassMappingKt.getKotlinClass(WeatherCode.class), null),
            current.getTemperature() == null ? Float.MIN_VALUE : current.getTemperature().floatValue(),
            (int) ((current.getClouds() == null ? 0f : current.getClouds().floatValue()) * 100),
            current.getUvIndex() == null ? 0 : current.getUvIndex().intValue(),
            current.getFeelsLike()
        );

        // A null daily list gives an empty array, like an empty list.
        WeatherBackendResponseInstant[] daily = backendResponse.getDaily();
        org.lansaza.api.weather.model.WeatherDailyForecast[] dailyForecast = new org.lansaza.api.weather.model.WeatherDailyForecast[0];
        if (daily != null) {
            // One output slot per backend entry, in the backend's order.
            dailyForecast = new org.lansaza.api.weather.model.WeatherDailyForecast[daily.length];
            int index = 0;
            for (WeatherBackendResponseInstant entry : daily) {
                // Uses the same defaults as the current instant. A missing maximum becomes
                // Float.MIN_VALUE and a missing minimum Float.MAX_VALUE. Precipitation chance is
                // scaled like humidity, so 0.3 becomes 30, while the precipitation amount stays a
                // raw float.
                dailyForecast[index++] = new org.lansaza.api.weather.model.WeatherDailyForecast(
                    entry.getDescription() == null ? "" : entry.getDescription(),
                    entry.getWindDirection() == null ? 0 : entry.getWindDirection().intValue(),
                    entry.getWindSpeed() == null ? 0f : entry.getWindSpeed().floatValue(),
                    entry.getPressure() == null ? 0f : entry.getPressure().floatValue(),
                    (int) ((entry.getHumidity() == null ? 0f : entry.getHumidity().floatValue()) * 100),
                    (WeatherCode) EnumExtensionsKtKt.enumFromName(entry.getCode(), JvmClassMappingKt.getKotlinClass(WeatherCode.class), null),
                    entry.getTemperatureMax() == null ? Float.MIN_VALUE : entry.getTemperatureMax().floatValue(),
                    entry.getTemperatureMin() == null ? Float.MAX_VALUE : entry.getTemperatureMin().floatValue(),
                    (int) ((entry.getPrecipitationChance() == null ? 0f : entry.getPrecipitationChance().floatValue()) * 100),
                    entry.getPrecipitation() == null ? 0f : entry.getPrecipitation().floatValue(),
                    (int) ((entry.getClouds() == null ? 0f : entry.getClouds().floatValue()) * 100),
                    entry.getUvIndex() == null ? 0 : entry.getUvIndex().intValue(),
                    entry.getFeelsLike()
                );
            }
        }

        // As with the daily list, a missing hourly list yields an empty array.
        WeatherBackendResponseInstant[] hourly = backendResponse.getHourly();
        org.lansaza.api.weather.model.WeatherHourlyForecast[] hourlyForecast = new org.lansaza.api.weather.model.WeatherHourlyForecast[0];
        if (hourly != null) {
            hourlyForecast = new org.lansaza.api.weather.model.WeatherHourlyForecast[hourly.length];
            int index = 0;
            for (WeatherBackendResponseInstant entry : hourly) {
                // Each hour runs from its own timestamp to that timestamp plus 3600000; e.g.
                // 7200000 gives an end of 10800000. A missing temperature takes the
                // Float.MIN_VALUE default.
                hourlyForecast[index++] = new org.lansaza.api.weather.model.WeatherHourlyForecast(
                    entry.getDescription() == null ? "" : entry.getDescription(),
                    entry.getWindDirection() == null ? 0 : entry.getWindDirection().intValue(),
                    entry.getWindSpeed() == null ? 0f : entry.getWindSpeed().floatValue(),
                    entry.getPressure() == null ? 0f : entry.getPressure().floatValue(),
                    (int) ((entry.getHumidity() == null ? 0f : entry.getHumidity().floatValue()) * 100),
                    (WeatherCode) EnumExtensionsKtKt.enumFromName(entry.getCode(), JvmClassMappingKt.getKotlinClass(WeatherCode.class), null),
                    entry.getTemperature() == null ? Float.MIN_VALUE : entry.getTemperature().floatValue(),
                    entry.getTimestamp(),
                    entry.getTimestamp() + 3600000,
                    (int) ((entry.getPrecipitationChance() == null ? 0f : entry.getPrecipitationChance().floatValue()) * 100),
                    entry.getPrecipitation() == null ? 0f : entry.getPrecipitation().floatValue(),
                    (int) ((entry.getClouds() == null ? 0f : entry.getClouds().floatValue()) * 100),
                    entry.getUvIndex() == null ? 0 : entry.getUvIndex().intValue(),
                    entry.getFeelsLike()
                );
            }
        }

        // currentInstant may still be null here, but both forecast arrays are non-null by this
        // point.
        return new WeatherResponse.Builder(currentInstant)
            .setDailyForecasts(dailyForecast)
            .setHourlyForecasts(hourlyForecast)
            .setSuccess(true)
            .setExpiresAt(expiresAt)
            .build();
    }
}
