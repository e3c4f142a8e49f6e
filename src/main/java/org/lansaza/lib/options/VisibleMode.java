package org.lansaza.lib.options;

import org.lansaza.lib.serialization.Labeled;

/**
 * When a layer is drawn; anything but ALWAYS is checked against the lock state.
 */
public enum VisibleMode implements Labeled {
    ALWAYS,
    IF_NOT_LOCKED,
    HIDDEN
}
