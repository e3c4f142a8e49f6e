/*
 * Checked error for loading weather; the Throwable form keeps only the cause's message, not the
 * cause itself.
 */
package org.lansaza.lib.weather;

public class WeatherException extends Exception {

    public WeatherException(String msg) {
        super(msg);
    }

    public WeatherException(Throwable throwable) {
        super(throwable.getMessage());
    }
}
