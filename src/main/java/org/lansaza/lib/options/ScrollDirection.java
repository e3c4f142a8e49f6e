package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

/**
 * Specifies a scrolling direction
 */
public enum ScrollDirection implements Labeled {
    RIGHT,
    TOP,
    LEFT,
    BOTTOM;

    /**
     * returns true if the direction is vertical
     *
     * @return the boolean
     */
    public boolean isVertical() {
        // TOP and BOTTOM are vertical; RIGHT and LEFT are the only horizontal directions.
        return this == TOP || this == BOTTOM;
    }

    /* (non-Javadoc)
     * @see org.lansaza.lib.serialization.Labeled#label(android.content.Context)
     */
    @Override
    public String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, this);
    }
}
