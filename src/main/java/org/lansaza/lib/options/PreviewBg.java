package org.lansaza.lib.options;

import android.graphics.Color;

import org.lansaza.lib.serialization.Labeled;

/**
 * Editor preview backgrounds: the wallpaper, an alpha pattern or a plain colour. The colour is
 * painted whenever no background drawable applies.
 */
public enum PreviewBg implements Labeled {
    WP(Color.BLACK),
    ALPHA(Color.TRANSPARENT),
    WHITE(Color.WHITE),
    DK_GRAY(Color.DKGRAY);

    private final int color;

    PreviewBg(int color) {
        this.color = color;
    }

    public int getBgColor() {
        return color;
    }

    public int getColor() {
        return color;
    }
}
