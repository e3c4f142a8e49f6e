package org.lansaza.lib;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The features a preset uses (location 4, weather 8, forecast 16, gyro 32, analog clock 64,
 * calendar 128, music 256, fitness 512 ...), as bits. Functions and modules add theirs while they
 * are evaluated; the total is stored with the preset info.
 */
public class FeatureFlags {

    private int value;

    public FeatureFlags() {
        this(0);
    }

    public FeatureFlags(int value) {
        this.value = value;
    }

    public void addFeature(int feature) {
        value |= feature;
    }

    public void clear() {
        value = 0;
    }

    public FeatureFlags addAll(@Nullable FeatureFlags other) {
        if (other != null) {
            value |= other.value;
        }
        return this;
    }

    /**
     * True only when every bit of feature is set.
     */
    public boolean hasFeature(int feature) {
        return (value & feature) == feature;
    }

    public int getValue() {
        return value;
    }

    @NonNull
    public FeatureFlags copy() {
        return new FeatureFlags(value);
    }
}
