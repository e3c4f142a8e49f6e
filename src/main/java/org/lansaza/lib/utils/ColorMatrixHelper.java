/*
 * Builds ColorMatrix adjustments by editing the matrix passed in, in place: brightness, contrast,
 * scale, hue, inversion, sepia and tint. The scale helper replaces the whole matrix through
 * setScale. The offset helper writes the translation column of the red, green and blue rows. For
 * that reason setContrast must scale first and offset second. setHue instead concatenates onto the
 * existing matrix.
 */
package org.lansaza.lib.utils;

import android.graphics.Color;
import android.graphics.ColorMatrix;

public class ColorMatrixHelper {

    /**
     * brightness is a fraction of 255 added to each color channel, so 0.2 adds 51. The rest of the
     * matrix is kept.
     */
    public static void setBrightness(ColorMatrix cm, float brightness) {
        applyOffset(cm, brightness);
    }

    public static void setContrast(ColorMatrix cm, float contrast) {
        // Scales around mid-gray. For example, contrast 0.5 gives scale 1.5 and offset -0.25,
        // which adds -63.75, so 127.5 maps back to 127.5.
        float scale = contrast + 1f;
        applyScale(cm, scale);
        float offset = .5f * (1.0f - scale);
        applyOffset(cm, offset);
    }

    public static void setUniformScale(ColorMatrix cm, float scale) {
        applyScale(cm, scale);
    }

    public static void setHue(ColorMatrix cm, float hueValue) {
        // Maps hueValue from 0..1 onto -π..π radians. A value of 0.5 means no rotation and returns
        // early, leaving the matrix unchanged.
        hueValue = (hueValue * 360 - 180) / 180 * (float) Math.PI;
        if (hueValue == 0) {
            return;
        }
        float cosVal = (float) Math.cos(hueValue);
        float sinVal = (float) Math.sin(hueValue);
        // Rotates hue about the luminance axis using these luminance weights. The alpha row and
        // column pass through unchanged.
        float lumR = 0.213f;
        float lumG = 0.715f;
        float lumB = 0.072f;
        float[] mat = new float[]{
                lumR + cosVal * (1 - lumR) + sinVal * (-lumR), lumG + cosVal * (-lumG) + sinVal * (-lumG), lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0,
                lumR + cosVal * (-lumR) + sinVal * (0.143f), lumG + cosVal * (1 - lumG) + sinVal * (0.140f), lumB + cosVal * (-lumB) + sinVal * (-0.283f), 0, 0,
                lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)), lumG + cosVal * (-lumG) + sinVal * (lumG), lumB + cosVal * (1 - lumB) + sinVal * (lumB), 0, 0,
                0, 0, 0, 1, 0,
                0, 0, 0, 0, 1};
        cm.postConcat(new ColorMatrix(mat));
    }

    private static void applyScale(ColorMatrix cm, float scale) {
        cm.setScale(scale, scale, scale, 1);
    }

    /**
     * Indices 4, 9 and 14 are the offset entries of the red, green and blue rows in the 4x5 array.
     * The writes go into the matrix's own array and replace any existing offsets.
     */
    private static void applyOffset(ColorMatrix cm, float offset) {
        float[] array = cm.getArray();
        array[4] = 255 * offset;
        cm.getArray()[9] = 255 * offset;
        cm.getArray()[14] = 255 * offset;
    }

    /**
     * Scale -1 with offset 255 maps each color channel c to 255 - c. Alpha is left untouched.
     */
    public static void invertColors(ColorMatrix cm) {
        applyScale(cm, -1);
        applyOffset(cm, 1);
    }

    public static void applySepia(ColorMatrix cm) {
        ColorMatrix sepia = new ColorMatrix();
        sepia.setScale(1, 0.95f, 0.82f, 1);
        // Replaces the matrix with a grayscale one first. It then applies the channel scales after
        // it, so gray output takes on a warm tint.
        cm.setSaturation(0);
        cm.setConcat(sepia, cm);
    }

    /**
     * Each channel of the grayscale result is scaled by the color's component over 255. For
     * example, red 255 keeps the red channel and blue 0 removes blue. Alpha is scaled by the
     * color's alpha.
     */
    public static void applyColorTint(ColorMatrix cm, int color) {
        ColorMatrix tint = new ColorMatrix();
        tint.setScale(
                Color.red(color) * (1 / 255f),
                Color.green(color) * (1 / 255f),
                Color.blue(color) * (1 / 255f),
                Color.alpha(color) * (1 / 255f));
        cm.setSaturation(0);
        cm.setConcat(tint, cm);
    }
}
