package org.lansaza.lib.options;

import org.lansaza.lib.locationprovider.LocationProviderAccuracy;
import org.lansaza.lib.locationprovider.LocationProviderRequest;
import org.lansaza.lib.serialization.Labeled;

/**
 * How hard location updates are pursued; each mode maps to one provider accuracy with its own
 * update interval, fastest interval and smallest displacement (metres). NO_POWER only takes fixes
 * other apps asked for.
 */
public enum LocationMode implements Labeled {
    NO_POWER(LocationProviderAccuracy.NO_POWER, 60, 15, 1000),
    LOW_POWER(LocationProviderAccuracy.LOW_POWER, 30, 5, 500),
    MID_POWER(LocationProviderAccuracy.MID_POWER, 10, 2, 100),
    HIGH_ACCURACY(LocationProviderAccuracy.HIGH_ACCURACY, 2, 0.5f, 10);

    private final LocationProviderAccuracy accuracy;
    private final long interval;
    private final long fastestInterval;
    private final float smallestDisplacement;

    LocationMode(LocationProviderAccuracy accuracy, float intervalMinutes, float fastestMinutes,
                 float smallestDisplacement) {
        this.accuracy = accuracy;
        this.interval = (long) (intervalMinutes * 60 * 1000);
        this.fastestInterval = (long) (fastestMinutes * 60 * 1000);
        this.smallestDisplacement = smallestDisplacement;
    }

    public long getInterval() {
        return interval;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public LocationProviderRequest toLocationProviderRequest() {
        return new LocationProviderRequest(accuracy, fastestInterval, interval, smallestDisplacement);
    }
}
