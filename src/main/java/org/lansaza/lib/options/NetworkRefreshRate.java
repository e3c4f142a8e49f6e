package org.lansaza.lib.options;

import org.lansaza.lib.serialization.Labeled;

/**
 * How often network data (weather) is refreshed; the name gives the minutes (M120 is two hours).
 */
public enum NetworkRefreshRate implements Labeled {
    M15(15),
    M30(30),
    M60(60),
    M120(120),
    M240(240),
    M480(480);

    private final int minutes;

    NetworkRefreshRate(int minutes) {
        this.minutes = minutes;
    }

    public int getRefreshInMillis() {
        return minutes * 60 * 1000;
    }
}
