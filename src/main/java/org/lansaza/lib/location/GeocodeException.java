package org.lansaza.lib.location;

/**
 * No address could be looked up for a location: the geocoder failed or returned nothing.
 */
public class GeocodeException extends Exception {
    public GeocodeException(String message) {
        super(message);
    }
}
