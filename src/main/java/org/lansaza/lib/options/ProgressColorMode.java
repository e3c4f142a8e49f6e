/*
 * Colouring choices for a progress indicator, with predicates that tell which colour settings each
 * one uses.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

public enum ProgressColorMode implements Labeled {
    FLAT,
    GRADIENT,
    CURRENT,
    MULTI_COLOR;

    public boolean currentMode() {
        return this == CURRENT;
    }

    public boolean hasFGColor() {
        // MULTI_COLOR is the one mode without a single foreground colour; only GRADIENT adds a
        // second colour.
        return this != MULTI_COLOR;
    }

    public boolean hasGradientColor() {
        return this == GRADIENT;
    }

    public boolean hasMultiColor() {
        return this == MULTI_COLOR;
    }

    @Override
    public String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, this);
    }

}
