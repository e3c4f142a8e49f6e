/*
 * Curved text layout modes: AUTO takes a spacing setting and JUSTIFY a width, each labeled through
 * EnumOptions.getLocalizedLabel.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

public enum CurvedTextMode implements Labeled {
    AUTO, JUSTIFY;

    public boolean hasSpacing() {
        return this == AUTO;
    }

    public boolean hasWidth() {
        return this == JUSTIFY;
    }

    @Override
    public String label(Context ctx) {
        return EnumOptions.getLocalizedLabel(ctx, this);
    }
}
