/*
 * How a background follows scrolling: normally, not at all, or inverted, each labeled through
 * EnumOptions.getLocalizedLabel.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

public enum BackgroundScroll implements Labeled {
    NORMAL, NONE, INVERTED;

    @Override
    public String label(Context ctx) {
        return EnumOptions.getLocalizedLabel(ctx, this);
    }
}
