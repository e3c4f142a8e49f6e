/*
 * Replaces the location getters with fixed sample coordinates, altitude, speed, address and
 * weather, using the base class with its real flag false. The base fields themselves stay at their
 * defaults. Methods that read those fields directly, such as hasCoordinates, matchesLocation,
 * toString and the update methods, therefore see no coordinates even though the getters return
 * sample values.
 */
package org.lansaza.lib.location;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.MutableDateTime;
import org.lansaza.api.weather.model.WeatherCode;
import org.lansaza.api.weather.model.WeatherDailyForecast;
import org.lansaza.api.weather.model.WeatherInstant;
import org.lansaza.lib.weather.WeatherData;

/**
 * Mock location data with fixed sample values
 */
public class MockLocationData extends LocationData {

    private WeatherData mockWeather;
    private AddressData mockAddress;

    public MockLocationData()
    {
        super(false);

        // Collections.nCopies repeats one forecast instance, so the ten daily entries are the same
        // object.
        mockWeather = new WeatherData(
                0, 0,
                37.864836523, -120.504673874, "Sample", "NullProvider",
                Locale.getDefault().getLanguage(), "Sample",
                new WeatherInstant(
                        "Clear", 90, 180f, 1000f, 80, WeatherCode.CLEAR, 18, 10, 5, null
                ),
                Collections.nCopies(10, new WeatherDailyForecast(
                        "Clear", 90, 180f, 1000f, 80, WeatherCode.CLEAR, 10f, 10f, 20, 10f, 20, 5, null)
                ).toArray(new WeatherDailyForecast[0]),
                null
                );
        // Returned by getAddress in place of the lazily created base address.
        mockAddress = new MockAddressData();
    }

    @Override
    public @NonNull AddressData getAddress() {
        return mockAddress;
    }

    @Override
    public double getAltitude() {
        return 10d;
    }

    @Override
    public double getLatitude() {
        return 37.864836523;
    }

    @Override
    public double getLongitude() {
        return -120.504673874;
    }

    @Override
    public float getSpeed() {
        return 39.33952f;
    }

    @Override
    public @NonNull WeatherData getWeather() {
        return mockWeather;
    }

    /**
     * Overrides only these getters with fixed sample values; every other AddressData behaviour is
     * inherited unchanged.
     */
    private static class MockAddressData extends AddressData {

        @Override
        public String getAddress() {
            return "11249, Business Center Road";
        }

        @Override
        public String getAdminArea()
        {
            return "CA";
        }

        @Override
        public String getCountry()
        {
            return "United States";
        }

        @Override
        public String getCountryCode()
        {
            return "US";
        }

        @Override
        public double getLatitude()
        {
            return 37.864836523;
        }

        @Override
        public String getLocality()
        {
            return "Hill Valley";
        }

        @Override
        public double getLongitude()
        {
            return -120.504673874;
        }

        @Override
        public String getPostalCode()
        {
            return "95420";
        }
    }

    /**
     * Overrides only sunrise and sunset; everything else comes from AstronomicalData for the given
     * time.
     */
    private static class MockAstroInfo extends AstronomicalData {

        public MockAstroInfo(DateTime time) {
            super(time);
        }

        @Override
        public DateTime getSunrise() {
            // MutableDateTime starts at the current time in the default zone, and only the hour is
            // replaced. At 10:23:05, for example, this returns 07:23:05 of the same day.
            MutableDateTime time = new MutableDateTime();
            time.setHourOfDay(7);
            return time.toDateTime();
        }

        @Override
        public DateTime getSunset() {
            MutableDateTime time = new MutableDateTime();
            time.setHourOfDay(19);
            return time.toDateTime();
        }
    }
}
