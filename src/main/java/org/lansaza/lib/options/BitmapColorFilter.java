/*
 * Bitmap color filters, each writing its effect into a caller-supplied ColorMatrix through apply.
 * hasColor and hasAmount tell which extra inputs a filter reads.
 */
package org.lansaza.lib.options;

import android.content.Context;
import android.graphics.ColorMatrix;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.ColorMatrixUtils;
import org.lansaza.lib.utils.EnumOptions;

public enum BitmapColorFilter implements Labeled {
    NONE,
    BW,
    SEPIA,
    DESATURATE, INVERT, COLORIZE,
    HUE, CONTRAST, BRIGHTEN, DARKEN;


    public boolean hasColor() {
        return this == COLORIZE;
    }

    public boolean hasAmount() {
        return this == DESATURATE || this == HUE || this == CONTRAST || this == BRIGHTEN || this == DARKEN;
    }

    /**
     * Resets the matrix first so no earlier effect carries over, which leaves NONE as the
     * identity. amount is read only by the hasAmount filters and color only by COLORIZE.
     */
    public void apply(ColorMatrix colorMatrix, float amount, int color) {
        colorMatrix.reset();

        if (this == BW) {
            colorMatrix.setSaturation(0);
        } else if (this == SEPIA) {
            ColorMatrixUtils.setSepia(colorMatrix);
        } else if (this == DESATURATE) {
            // Inverting the amount makes 0.25 give saturation 0.75 and makes 1 give grayscale.
            amount = 1.0f - amount;
            colorMatrix.setSaturation(amount);
        } else if (this == INVERT) {
            ColorMatrixUtils.setInvert(colorMatrix);
        } else if (this == COLORIZE) {
            ColorMatrixUtils.setTint(colorMatrix, color);
        } else if (this == HUE) {
            ColorMatrixUtils.setHueRotate(colorMatrix, amount);
        } else if (this == CONTRAST) {
            ColorMatrixUtils.setContrast(colorMatrix, amount);
        } else if (this == BRIGHTEN) {
            ColorMatrixUtils.setBrightness(colorMatrix, amount);
        } else if (this == DARKEN) {
            // Channels are scaled by 1 - amount, so 0.3 keeps 70 percent.
            ColorMatrixUtils.setChannelScale(colorMatrix, 1.0f - amount);
        }
    }

    @Override
    public String label(Context ctx) {
        // CONTRAST, BRIGHTEN and DARKEN reuse AnimationFilter's labels.
        switch (this) {
            case CONTRAST: return AnimationFilter.CONTRAST.label(ctx);
            case BRIGHTEN: return AnimationFilter.BRIGHTEN.label(ctx);
            case DARKEN: return AnimationFilter.DARKEN.label(ctx);
        }
        return EnumOptions.getLocalizedLabel(ctx, this);
    }
}
