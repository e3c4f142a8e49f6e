package org.lansaza.lib.options;

import org.lansaza.lib.serialization.Labeled;

/**
 * The device a touch action runs on.
 */
public enum TouchTarget implements Labeled {
    PHONE,
    WATCH
}
