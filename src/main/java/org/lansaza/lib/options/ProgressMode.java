/*
 * Drawing modes for a progress indicator, with predicates that tell which size, count, shape and
 * growth settings apply.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

public enum ProgressMode implements Labeled {
    FLAT,
    SPLIT,
    SHAPES;

    public boolean hasHeight() {
        return this == FLAT
                || this == SPLIT;
    }

    public boolean hasCount() {
        return this != FLAT;
    }

    public boolean hasShapes() {
        return this == SHAPES;
    }

    public boolean hasGrowth(ProgressStyle style) {
        // Growth applies to SHAPES in every style and to SPLIT only when the style is LINEAR; FLAT
        // never has it.
        return this != FLAT
                && !(style == ProgressStyle.CIRCLE && this == SPLIT);
    }

    @Override
    public String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, this);
    }

}
