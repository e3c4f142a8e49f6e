package org.lansaza.lib.location;

/**
 * A location could not be resolved, for example no fix to look an address up for.
 */
public class LocationException extends Exception {
    public LocationException(String message) {
        super(message);
    }
}
