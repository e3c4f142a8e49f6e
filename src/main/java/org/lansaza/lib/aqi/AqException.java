package org.lansaza.lib.aqi;

/**
 * Air quality could not be updated, for example without a location to ask for.
 */
public class AqException extends Exception {
    public AqException(String message) {
        super(message);
    }
}
