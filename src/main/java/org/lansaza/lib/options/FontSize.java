package org.lansaza.lib.options;

import org.lansaza.lib.serialization.Labeled;

/**
 * How text is sized: by font height on one line, by font height wrapped in a fixed width, or
 * fitted to a fixed width. No type takes a height.
 */
public enum FontSize implements Labeled {
    SINGLE_FONT_HEIGHT,
    FIXED_WIDTH,
    SINGLE_FIXED_WIDTH;

    public boolean hasWidth() {
        return this == FIXED_WIDTH || this == SINGLE_FIXED_WIDTH;
    }

    public boolean hasHeight() {
        return false;
    }

    /**
     * Only wrapped text has lines to limit.
     */
    public boolean hasMaxLines() {
        return this == FIXED_WIDTH;
    }

    public boolean supportsMaxLines() {
        return hasMaxLines();
    }
}
