package org.lansaza.lib.options;

import org.lansaza.lib.serialization.Labeled;

/**
 * Where addresses are looked up; AUTO lets the resolver pick.
 */
public enum ReverseGeocoderSource implements Labeled {
    AUTO,
    ANDROID,
    GOOGLE_MAPS,
    OSM,
    KUSTOM
}
