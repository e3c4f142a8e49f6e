package org.lansaza.lib.options;

import org.lansaza.lib.serialization.Labeled;

/**
 * Clock format setting: AUTO follows the system 12/24 hour setting.
 */
public enum ClockMode implements Labeled {
    AUTO,
    H12,
    H24
}
