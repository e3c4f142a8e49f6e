package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

/**
 * There are only two modes, so exactly one of hasSize and hasSpacing is true for each value.
 */
public enum SeriesSpacingMode implements Labeled {
    FIXED_SPACING,
    FIXED_SIZE;

    /**
     * Returns true if lists uses fixed size distance
     */
    public boolean hasSize() {
        return this == FIXED_SIZE;
    }

    /**
     * Returns true if list uses fixed spacing
     */
    public boolean hasSpacing() {
        return this == FIXED_SPACING;
    }

    /* (non-Javadoc)
     * @see org.lansaza.lib.serialization.Labeled#label(android.content.Context)
     */
    @Override
    public String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, this);
    }
}
