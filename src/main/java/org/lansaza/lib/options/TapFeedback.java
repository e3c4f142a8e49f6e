package org.lansaza.lib.options;

import org.lansaza.lib.serialization.Labeled;

/**
 * Feedback given on a touch, stored as settings_tapfeedback. VIBRATE is the default for an unset
 * or unknown value.
 */
public enum TapFeedback implements Labeled {
    VIBRATE
}
