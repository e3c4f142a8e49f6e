/*
 * Nine anchor positions laid out as a three-by-three grid. Each one gives a localized label and
 * can be turned into an Android Gravity flag pair.
 */
package org.lansaza.lib.options;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

public enum AnchorMode implements Labeled {
    TOPLEFT, TOP, TOPRIGHT,
    CENTERLEFT, CENTER, CENTERRIGHT,
    BOTTOMLEFT, BOTTOM, BOTTOMRIGHT;

    @Override
    public String label(Context ctx) {
        return EnumOptions.getLocalizedLabel(ctx, this);
    }

    @SuppressLint("RtlHardcoded")
    public int toAndroidGravity() {
        // The horizontal part starts as RIGHT, so only the right column keeps it, and the vertical
        // part is then OR-ed in. For example, CENTERLEFT gives LEFT | CENTER_VERTICAL and
        // BOTTOMRIGHT gives RIGHT | BOTTOM.
        int gravity = Gravity.RIGHT;
        if (this == TOP || this == CENTER || this == BOTTOM) {
            gravity = Gravity.CENTER_HORIZONTAL;
        } else if (this == TOPLEFT || this == CENTERLEFT || this == BOTTOMLEFT) {
            gravity = Gravity.LEFT;
        }
        if (this == TOPLEFT || this == TOP || this == TOPRIGHT) {
            gravity |= Gravity.TOP;
        } else if (this == CENTERLEFT || this == CENTER || this == CENTERRIGHT) {
            gravity |= Gravity.CENTER_VERTICAL;
        } else {
            gravity |= Gravity.BOTTOM;
        }
        return gravity;
    }
}
