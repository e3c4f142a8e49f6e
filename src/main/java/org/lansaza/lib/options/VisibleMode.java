package org.lansaza.lib.options;

import android.view.View;

import org.lansaza.lib.KContext;
import org.lansaza.lib.serialization.Labeled;

/**
 * When a layer is drawn; anything but ALWAYS is checked against the lock state.
 */
public enum VisibleMode implements Labeled {
    ALWAYS,
    IF_NOT_LOCKED,
    HIDDEN;

    /**
     * IF_NOT_LOCKED shows the layer only while the device is interactive (unlocked).
     */
    public boolean isVisible(KContext ctx) {
        if (this == HIDDEN) {
            return false;
        }
        return this == ALWAYS || ctx.getRenderState().hasRenderFlag(KContext.RenderFlag.INTERACTIVE);
    }

    /**
     * A HIDDEN layer takes no room; one hidden by the lock keeps its room, so the layout doesn't
     * move when the device locks.
     */
    public int getViewVisibility(KContext ctx) {
        if (isVisible(ctx)) {
            return View.VISIBLE;
        }
        return this == HIDDEN ? View.GONE : View.INVISIBLE;
    }
}
