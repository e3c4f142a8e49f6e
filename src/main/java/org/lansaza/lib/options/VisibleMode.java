package org.lansaza.lib.options;

import android.view.View;

import org.lansaza.lib.serialization.Labeled;

/**
 * When a layer is drawn; anything but ALWAYS is checked against the lock state.
 */
public enum VisibleMode implements Labeled {
    ALWAYS,
    IF_NOT_LOCKED,
    HIDDEN;

    /**
     * IF_NOT_LOCKED shows the layer only while the device is interactive (unlocked), as the
     * render state's INTERACTIVE flag tells.
     */
    public boolean isVisible(boolean interactive) {
        if (this == HIDDEN) {
            return false;
        }
        return this == ALWAYS || interactive;
    }

    /**
     * A HIDDEN layer takes no room; one hidden by the lock keeps its room, so the layout doesn't
     * move when the device locks.
     */
    public int getViewVisibility(boolean interactive) {
        if (isVisible(interactive)) {
            return View.VISIBLE;
        }
        return this == HIDDEN ? View.GONE : View.INVISIBLE;
    }
}
