package org.lansaza.lib.options;

import org.lansaza.lib.serialization.Labeled;

/**
 * Visualizer capture rate, a fraction of the highest rate. The first is the default for an unset
 * value.
 */
public enum VisualizerRate implements Labeled {
    MEDIUM,
    FAST,
    SLOW,
    VERY_SLOW
}
