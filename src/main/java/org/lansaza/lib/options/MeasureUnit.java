package org.lansaza.lib.options;

import org.lansaza.lib.serialization.Labeled;

/**
 * Unit setting: AUTO picks imperial for the few countries using it, metric elsewhere.
 */
public enum MeasureUnit implements Labeled {
    AUTO,
    METRIC,
    IMPERIAL
}
