package org.lansaza.lib.options;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

/**
 * How an icon is coloured: DEFAULT keeps the colours of an SVG icon's paths, MONOCHROME draws
 * every path in the paint colour, keeping each path's own alpha.
 */
public enum IconColorMode implements Labeled {
    DEFAULT, MONOCHROME;

    /**
     * Readies the paint for this mode. Colours come from the paint colour and, for SVG paths, from
     * the mapper, so no colour filter is kept on the paint.
     */
    public void apply(Paint paint) {
        paint.setColorFilter(null);
    }

    /**
     * Maps an SVG path colour for MONOCHROME: the RGB of the paint colour with the two alphas
     * multiplied, so a half transparent path stays half transparent.
     */
    public static int mapMonochromeColor(int color, int paintColor) {
        int alpha = Color.alpha(color) * Color.alpha(paintColor) / 255;
        return Color.argb(alpha, Color.red(paintColor), Color.green(paintColor), Color.blue(paintColor));
    }

    @Override
    public String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, this);
    }
}
