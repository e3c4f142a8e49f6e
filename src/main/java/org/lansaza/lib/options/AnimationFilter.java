package org.lansaza.lib.options;

import android.graphics.ColorMatrix;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.ColorMatrixUtils;

/**
 * Colour filters an animation (or a dim setting) applies by an amount from 0 to 1.
 */
public enum AnimationFilter implements Labeled {
    DESATURATE,
    SEPIA,
    INVERT,
    HUE,
    CONTRAST,
    BRIGHTEN,
    DARKEN;

    /**
     * Adds this filter at the given amount after what the matrix already holds (alpha, an earlier
     * filter), so it is never reset here.
     */
    public void apply(ColorMatrix colorMatrix, float amount) {
        ColorMatrix filter = new ColorMatrix();
        switch (this) {
            case DESATURATE:
                filter.setSaturation(1.0f - amount);
                break;
            case SEPIA:
                ColorMatrixUtils.setSepiaAmount(filter, amount);
                break;
            case INVERT:
                ColorMatrixUtils.setInvertMix(filter, amount);
                break;
            case HUE:
                ColorMatrixUtils.setHueRotate(filter, amount);
                break;
            case CONTRAST:
                ColorMatrixUtils.setContrast(filter, amount);
                break;
            case BRIGHTEN:
                ColorMatrixUtils.setBrightness(filter, amount);
                break;
            case DARKEN:
                ColorMatrixUtils.setChannelScale(filter, 1.0f - amount);
                break;
        }
        colorMatrix.postConcat(filter);
    }
}
