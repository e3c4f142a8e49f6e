package org.lansaza.lib.options;

import android.content.Context;
import android.view.Gravity;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

/**
 * Defines the stacking/arrangement mode for child layers within a container.
 * Determines how children are positioned relative to each other.
 */
public enum LayerStacking implements Labeled {
    // Vertical stacking modes (children arranged top-to-bottom)
    /** Left-aligned vertical stacking */
    VERTICAL_LEFT,
    /** Center-aligned vertical stacking */
    VERTICAL_CENTER,
    /** Right-aligned vertical stacking */
    VERTICAL_RIGHT,

    // Horizontal stacking modes (children arranged left-to-right)
    /** Top-aligned horizontal stacking */
    HORIZONTAL_TOP,
    /** Center-aligned horizontal stacking */
    HORIZONTAL_CENTER,
    /** Bottom-aligned horizontal stacking */
    HORIZONTAL_BOTTOM;

    /**
     * Returns true if this mode arranges children vertically.
     */
    public boolean isVertical() {
        // Every other constant is horizontal.
        return this == VERTICAL_LEFT || this == VERTICAL_CENTER || this == VERTICAL_RIGHT;
    }

    /**
     * Converts the stacking mode to Android's Gravity constant.
     */
    @SuppressWarnings("RedundantIfStatement")
    public int toAndroidGravity() {
        // The gravity covers only the cross axis. Vertical stacks return a horizontal gravity, and
        // horizontal stacks return a vertical one.
        if (this == VERTICAL_LEFT) {
            return Gravity.LEFT;
        }
        if (this == VERTICAL_CENTER) {
            return Gravity.CENTER_HORIZONTAL;
        }
        if (this == VERTICAL_RIGHT) {
            return Gravity.RIGHT;
        }

        if (this == HORIZONTAL_TOP) {
            return Gravity.TOP;
        }
        if (this == HORIZONTAL_CENTER) {
            return Gravity.CENTER_VERTICAL;
        }
        if (this == HORIZONTAL_BOTTOM) {
            return Gravity.BOTTOM;
        }

        // This is reached only by a constant that none of the checks above handles.
        return Gravity.NO_GRAVITY;
    }

    @Override
    public String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, this);
    }
}
