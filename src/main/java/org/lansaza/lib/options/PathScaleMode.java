package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

/**
 * How a shape's path data is sized: AUTO stretches the path's bounds over the shape's width and
 * height, NONE draws the coordinates as written, in pixels.
 */
public enum PathScaleMode implements Labeled {
    AUTO, NONE;

    @Override
    public String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, this);
    }
}
