/*
 * Maps each horizontal alignment to the Layout.Alignment that StaticLayout-style text layout uses.
 */
package org.lansaza.lib.options;

import android.text.Layout;

import org.lansaza.lib.serialization.Labeled;

/**
 * Horizontal text alignment.
 */
public enum TextAlign implements Labeled {
    LEFT,
    CENTER,
    RIGHT;

    public Layout.Alignment getAlignment() {
        switch (this) {
            case CENTER: return Layout.Alignment.ALIGN_CENTER;
            // ALIGN_OPPOSITE and ALIGN_NORMAL follow the paragraph direction, so RIGHT lands on
            // the left in right-to-left text.
            case RIGHT: return Layout.Alignment.ALIGN_OPPOSITE;
            default: return Layout.Alignment.ALIGN_NORMAL;
        }
    }
}
