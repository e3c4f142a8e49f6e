/*
 * Holds the position and language for one air quality fetch; every field is final, so a request
 * cannot change after it is built.
 */
package org.lansaza.lib.aqi;

/**
 * Position and language an air quality provider is asked for.
 */
public class AqUpdateRequest {
    private final double latitude;
    private final double longitude;
    /**
     * The WAQI provider builds its URL from latitude and longitude only and does not read lang.
     */
    private final String lang;

    public AqUpdateRequest(double latitude, double longitude, String lang) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.lang = lang;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getLang() {
        return lang;
    }
}
