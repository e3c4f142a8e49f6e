/*
 * Shape choices for progress steps, with predicates for rotation and height.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

public enum ProgressShape implements Labeled {
    SQUARE,
    RECT,
    CIRCLE,
    TRIANGLE;

    public boolean hasRotation() {
        return this != CIRCLE;
    }

    /**
     * Only RECT and TRIANGLE take a height of their own; SQUARE and CIRCLE do not.
     */
    public boolean hasHeight() {
        return this == RECT
                || this == TRIANGLE;
    }

    @Override
    public String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, this);
    }

}
