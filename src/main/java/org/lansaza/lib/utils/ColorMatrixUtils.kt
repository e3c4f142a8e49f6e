package org.lansaza.lib.utils

import android.graphics.Color
import android.graphics.ColorMatrix
import kotlin.math.cos
import kotlin.math.sin

/**
 * Utility object for color matrix operations.
 * Supports brightness, contrast, tint, hue rotation, etc.
 */
object ColorMatrixUtils {

    /**
     * Adjusts brightness by adding an offset to R, G, B channels.
     *
     * @param matrix The ColorMatrix to modify.
     * @param brightness The brightness offset, scaled by 255.
     */
    @JvmStatic
    fun setBrightness(matrix: ColorMatrix, brightness: Float) {
        // This replaces the RGB offsets rather than adding to them. The offset is brightness ×
        // 255, e.g. 0.2 gives +51.
        setOffset(matrix, brightness)
    }

    /**
     * Desaturates and tints with the given color.
     *
     * @param matrix The ColorMatrix to modify.
     * @param tintColor The color to apply as tint.
     */
    @JvmStatic
    fun setTint(matrix: ColorMatrix, tintColor: Int) {
        val tint = ColorMatrix()
        tint.setScale(
            Color.red(tintColor) * (1f / 255f),
            Color.green(tintColor) * (1f / 255f),
            Color.blue(tintColor) * (1f / 255f),
            Color.alpha(tintColor) * (1f / 255f)
        )
        // The earlier content of the matrix is discarded. The result is grayscale followed by a
        // per-channel scale by the tint, e.g. 0x80 scales by about 0.502.
        matrix.setSaturation(0f)
        matrix.setConcat(tint, matrix)
    }

    /**
     * Adjusts contrast. 0 means no change, negatives decrease contrast, positives increase it.
     *
     * @param matrix The ColorMatrix to modify.
     * @param contrast The contrast level, 0 is neutral.
     */
    @JvmStatic
    fun setContrast(matrix: ColorMatrix, contrast: Float) {
        // applyScale resets the matrix. The offset of 0.5 × (1 − scale) × 255 keeps mid-grey
        // fixed: contrast 1 gives scale 2 and offset −127.5, so 128 maps to 128.5.
        applyScale(matrix, contrast + 1)
        val scale = contrast + 1
        val translate = -0.5f * scale + 0.5f
        setOffset(matrix, translate)
    }

    /**
     * Scales the R, G, B channels by the given amount.
     *
     * @param matrix The ColorMatrix to modify.
     * @param amount The scale factor.
     */
    @JvmStatic
    fun setChannelScale(matrix: ColorMatrix, amount: Float) {
        applyScale(matrix, amount)
    }

    /**
     * Rotates hue by arg * PI radians. 0 means no change.
     *
     * @param cm The ColorMatrix to modify.
     * @param arg The hue rotation level.
     */
    @JvmStatic
    fun setHueRotate(cm: ColorMatrix, arg: Float) {
        // An arg of 1 rotates by 180 degrees. At 0 the method returns and leaves cm untouched.
        val radians = arg * Math.PI.toFloat()
        if (radians == 0f) {
            return
        }

        val cosVal = cos(radians.toDouble()).toFloat()
        val sinVal = sin(radians.toDouble()).toFloat()
        val lumR = 0.213f
        val lumG = 0.715f
        val lumB = 0.072f
        val mat = floatArrayOf(
            (lumR + cosVal * (1 - lumR)) + sinVal * -lumR, lumG + cosVal * -lumG + sinVal * -lumG,
            lumB + cosVal * -lumB + sinVal * (1 - lumB), 0f, 0f, lumR + cosVal * -lumR + sinVal * 0.143f,
            lumG + cosVal * (1 - lumG) + sinVal * 0.140f, lumB + cosVal * -lumB + sinVal * -0.283f, 0f, 0f,
            lumR + cosVal * -lumR + sinVal * -(1 - lumR), lumG + cosVal * -lumG + sinVal * lumG,
            lumB + cosVal * (1 - lumB) + sinVal * lumB, 0f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 0f, 1f
        )
        // postConcat runs this rotation after whatever cm already holds. The other setters reset
        // the matrix instead.
        cm.postConcat(ColorMatrix(mat))
    }

    /**
     * Invert color channels.
     *
     * @param matrix The ColorMatrix to modify.
     */
    @JvmStatic
    fun setInvert(matrix: ColorMatrix) {
        // With scale −1 and offset 255, each channel c becomes 255 − c. Alpha is kept.
        applyScale(matrix, -1f)
        setOffset(matrix, 1f)
    }

    /**
     * Invert mix: mixes original and inverted based on invAmount (e.g., 0 = original, 1 = full invert).
     */
    @JvmStatic
    fun setInvertMix(matrix: ColorMatrix, invAmount: Float) {
        // The scale is 1 − 2a and the offset is a × 255. At a = 0.5 every channel becomes 127.5, a
        // flat grey, and a = 1 gives a full invert.
        applyScale(matrix, invAmount * -1 + (1 - invAmount))
        setOffset(matrix, invAmount)
    }

    /**
     * Helper to apply scale to R, G, B channels in a ColorMatrix.
     * @param matrix The ColorMatrix to modify.
     * @param scale The scale factor to apply.
     */
    private fun applyScale(matrix: ColorMatrix, scale: Float) {
        // setScale resets the whole matrix, so earlier adjustments are lost. Alpha always stays at
        // 1.
        matrix.setScale(scale, scale, scale, 1f)
    }

    /**
     * Applies sepia filter.
     *
     * @param matrix The ColorMatrix to modify.
     */
    @JvmStatic
    fun setSepia(matrix: ColorMatrix) {
        val sepia = ColorMatrix()
        // The image goes to grayscale first, then R is kept, G is scaled by 0.95 and B by 0.82.
        sepia.setScale(1.0f, 0.95f, 0.82f, 1.0f)
        matrix.setSaturation(0.0f)
        matrix.setConcat(sepia, matrix)
    }

    /**
     * Applies sepia with amount (0 to 1.0).
     *
     * @param matrix The ColorMatrix to modify.
     * @param amount The sepia amount.
     */
    @JvmStatic
    fun setSepiaAmount(matrix: ColorMatrix, amount: Float) {
        // Each scale moves linearly from 1 at amount 0 to the sepia factor at amount 1, e.g. at
        // 0.5 green is 0.975. postConcat applies this scale to the output after the saturation
        // step.
        val sratio = 1 - amount
        val sepia = ColorMatrix()
        sepia.setScale(1.0f * amount + sratio, 0.95f * amount + sratio, 0.82f * amount + sratio, 1.0f)
        matrix.setSaturation(sratio)
        matrix.postConcat(sepia)
    }

    /**
     * Helper to apply offset to R, G, B channels in a ColorMatrix.
     * @param matrix The ColorMatrix to modify.
     * @param brightness The offset, scaled by 255.
     */
    private fun setOffset(matrix: ColorMatrix, brightness: Float) {
        // Indices 4, 9 and 14 are the translate entries of the R, G and B rows in the row-major
        // 4×5 array. The alpha offset at index 19 is not touched.
        val m = matrix.array
        val amount = brightness * 255
        m[4] = amount
        m[9] = amount
        m[14] = amount
    }
}
