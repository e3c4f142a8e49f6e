package org.lansaza.api.weather.model;

import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.lansaza.lib.extensions.UnitConversions;

public interface WeatherCondition extends Parcelable {
    float getTemperature();

    float getApparentTemperature();

    int getHumidity();

    float getDewPoint();

    float getPressure();

    void setCondition(@NotNull String str);

    @NotNull
    String getCondition();

    void setWeatherCode(@NotNull WeatherCode weatherCode);

    @NotNull
    WeatherCode getWeatherCode();

    void setFeelsLike(@Nullable Float f);

    @Nullable
    Float getFeelsLike();

    void setCloudCover(int i);

    int getCloudCover();

    void setWindSpeed(float f);

    float getWindSpeed();

    float getWindGust();

    int getVisibility();

    void setVisibility(int i);

    int getUvIndex();
    void setUvIndex(int value);

    void setTemperature(float temperature);

    void setHumidity(int value);

    float getPrecipitation();

    public final class DefaultImpls {
        /**
         * Celsius and km/h are converted because the coefficients are for Fahrenheit and mph; no
         * temperature or speed range is checked.
         */
        public static float computeWindChill(@NotNull final WeatherCondition condition) {
            double temperature = UnitConversions.celsiusToFahrenheit(condition.getTemperature());
            double windSpeed = UnitConversions.kmhToMph(condition.getWindSpeed());
            double absSpeed = Math.pow(windSpeed, 0.16d);
            return (float) UnitConversions.fahrenheitToCelsius(0.6215d * temperature + 35.74d - 35.75d * absSpeed + temperature * 0.4275d * absSpeed);
        }

        // Heat index computed in Fahrenheit and converted back to Celsius
        private static float computeHeatIndex(@NotNull final WeatherCondition condition) {
            double temperature = UnitConversions.celsiusToFahrenheit(condition.getTemperature());
            // This simple estimate decides whether the full regression runs: 20 °C (68 °F) at 50%
            // humidity gives 66.85 °F, below 80, so about 19.4 °C is returned.
            double hi = (61.0d + temperature + (temperature - 68.0d) * 1.2d + condition.getHumidity() * 0.094d) * 0.5d;
            if (hi >= 80.0d) {
                hi = (-42.379d + (2.04901523d * temperature)) + (condition.getHumidity() * 10.14333127d) + (((-0.22475541d) * temperature) * condition.getHumidity()) + ((-0.00683783d) * temperature * temperature) + (((-0.05481717d) * condition.getHumidity()) * condition.getHumidity()) + (temperature * 0.00122874d * temperature * condition.getHumidity()) + (temperature * 0.00085282d * condition.getHumidity() * condition.getHumidity()) + ((-0.00000199d) * temperature * temperature * condition.getHumidity() * condition.getHumidity());
                if (condition.getHumidity() < 13 && temperature >= 80.0d && temperature <= 112.0d) {
                    hi -= ((double) ((13 - condition.getHumidity()) / 4)) * Math.sqrt((17.0d - Math.abs(temperature - 95.0d)) / 17.0d);
                } else if (condition.getHumidity() > 85 && temperature >= 80.0d && temperature <= 87.0d) {
                    // Only above 85% humidity between 80 and 87 °F is the regression raised.
                    hi += ((condition.getHumidity() - 85.0d) / 10.0d) * ((87.0d - temperature) / 5.0d);
                }
            }
            return (float) UnitConversions.fahrenheitToCelsius(hi);
        }

        public static float computeCorrectedTemperature(@NotNull final WeatherCondition condition) {
            double apparentK = condition.getApparentTemperature() + 273.15d;
            double temperatureK = condition.getTemperature() + 273.15d;
            // The 273.15 offsets cancel in the difference, so the apparent-minus-actual gap is
            // added to a term of the actual temperature alone; with both at 20 °C the result is
            // about 17.3 °C.
            return (float) (apparentK - temperatureK + 2671.02d / (2954.61d / temperatureK + Math.log(temperatureK) * 2.193665d - 13.3448d) - 273.15d);
        }

        // Uses the explicit feels-like value when present, otherwise the computed heat index
        public static float resolveFeelsLike(@NotNull final WeatherCondition condition) {
            Float override = condition.getFeelsLike();
            if (override != null) {
                return override;
            }
            return computeHeatIndex(condition);
        }

        public static float computeDewPoint(@NotNull final WeatherCondition condition) {
            // Humidity is a percentage; 0 makes log return negative infinity and the result NaN.
            double rh = condition.getHumidity() / 100.0d;
            // 20 °C at 50% gives alpha about 0.675 and a dew point about 9.5 °C.
            double alpha = condition.getTemperature() * 17.625d / (condition.getTemperature() + 237.7d) + Math.log(rh);
            return (float) ((237.7d * alpha) / (17.625d - alpha));
        }
    }
}
