/*
 * Resizes a screen size to a chosen preview aspect ratio while keeping its short side, and labels
 * the ratios from the constant names.
 */
package org.lansaza.lib.options;

import android.content.Context;
import android.graphics.Point;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

public enum PreviewRatio implements Labeled {
    DEFAULT,
    F_16_9,
    F_16_10,
    F_18_9,
    F_4_3,
    F_3_2,
    F_195_9;

    /**
     * Gives the long side divided by the short side. DEFAULT's 1.0 is never reached through
     * fitToRatio, which returns before calling this.
     */
    private float getTargetRatio() {
        switch (this) {
            case F_16_9:
                return 16.0f / 9.0f;
            case F_16_10:
                return 16.0f / 10.0f;
            case F_4_3:
                return 4.0f / 3.0f;
            case F_3_2:
                return 3.0f / 2.0f;
            case F_18_9:
                return 18.0f / 9.0f;
            case F_195_9:
                return 19.5f / 9.0f;
            default:
                return 1.0f;
        }
    }

    /**
     * Changes the given Point in place and returns it. The long side becomes shortSide times the
     * target ratio, truncated to int, so 1080 x 2400 with F_16_9 gives 1080 x 1920. Orientation is
     * kept, and a square counts as portrait.
     */
    public Point fitToRatio(Point size) {
        if (this == DEFAULT) {
            return size;
        }
        boolean landscape = size.x > size.y;
        float shortSide = landscape ? size.y : size.x;
        float longSide = landscape ? size.x : size.y;

        float scrRatio = longSide / shortSide;

        float ratYDiff = (1 / scrRatio) * getTargetRatio();
        float newLongSize = ratYDiff * longSide;
        if (landscape) {
            size.set(
                    (int) newLongSize,
                    (int) shortSide);
        } else {
            size.set(
                    (int) shortSide,
                    (int) newLongSize);
        }
        return size;
    }

    @Override
    public String label(Context context) {
        // For example, F_16_9 becomes f_16_9, drops its two-character prefix and reads 16/9.
        return (this != DEFAULT)
                ? toString().toLowerCase().substring(2).replace("_", "/")
                : EnumOptions.getLocalizedLabel(context, this);
    }
}
