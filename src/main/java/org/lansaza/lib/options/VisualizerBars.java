package org.lansaza.lib.options;

import org.lansaza.lib.serialization.Labeled;

/**
 * How many bands the visualizer splits the audio spectrum into; the first is the default.
 */
public enum VisualizerBars implements Labeled {
    B8(8),
    B16(16),
    B32(32),
    B64(64);

    private final int bars;

    VisualizerBars(int bars) {
        this.bars = bars;
    }

    public int bars() {
        return bars;
    }

    /**
     * The constant for a bar count; an unknown count gives the default.
     */
    public static VisualizerBars fromInt(int bars) {
        for (VisualizerBars value : values()) {
            if (value.bars == bars) {
                return value;
            }
        }
        return values()[0];
    }
}
