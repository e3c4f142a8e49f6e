/*
 * Gradient fill types. HORIZONTAL, VERTICAL, RADIAL and SWEEP take colors, an offset and a width,
 * and only RADIAL also takes a center. NONE and BITMAP take none of these.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

public enum Gradient implements Labeled {
    NONE, HORIZONTAL, VERTICAL, RADIAL, SWEEP, BITMAP;

    public boolean hasColor() {
        return this != NONE && !isBitmap();
    }

    public boolean hasOffset() {
        return this != NONE && !isBitmap();
    }

    public boolean hasWidth() {
        return this != NONE && !isBitmap();
    }

    public boolean hasCenter() {
        return this == RADIAL;
    }

    public boolean isBitmap() {
        return this == BITMAP;
    }

    @Override
    public String label(Context ctx) {
        return EnumOptions.getLocalizedLabel(ctx, this);
    }
}
