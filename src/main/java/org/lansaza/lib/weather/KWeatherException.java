package org.lansaza.lib.weather;

public class KWeatherException extends Exception {

    public KWeatherException(String msg) {
        super(msg);
    }

    public KWeatherException(Throwable throwable) {
        super(throwable.getMessage());
    }
}
