package org.lansaza.lib.options;

import org.lansaza.lib.serialization.Labeled;

/**
 * How a bitmap fits its box: FIT_WIDTH and FIT_HEIGHT keep the ratio from one side, the centred
 * modes take both sides and centre the bitmap (CENTER_FIT shows all of it, CENTER_CROP fills).
 */
public enum BitmapScaleMode implements Labeled {
    FIT_WIDTH,
    FIT_HEIGHT,
    CENTER_FIT,
    CENTER_CROP;

    public boolean hasWidth() {
        return this != FIT_HEIGHT;
    }

    public boolean hasHeight() {
        return this != FIT_WIDTH;
    }

    public boolean hasCentering() {
        return this == CENTER_FIT || this == CENTER_CROP;
    }
}
