package org.lansaza.lib.extensions

import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import kotlin.math.roundToInt
import org.lansaza.lib.utils.UnitHelper
import app.color.HsvColor

fun getAnalogousColors(color: Int): List<Int> {
    // Adding 360 before % keeps the hue non-negative: hue 10 gives 40 and 340.
    val hsv = color.toHsvModel()
    return listOf(
        hsv.copy(hue = (hsv.hue + 30) % 360).toColor(),
        hsv.copy(hue = (hsv.hue - 30 + 360) % 360).toColor()
    )
}

fun String.parseColorOrDefault(defValue: Int = 0) = UnitHelper.parseColorOrDefault(this, defValue)

/**
 * A missing leading '#' is added, so "FF0000" and "#FF0000" parse alike; any parse failure yields
 * null.
 */
fun String.parseColorOrNull() = try {
    android.graphics.Color.parseColor(
        if (this.firstOrNull() == '#') {
            this
        } else {
            "#${this}"
        }
    )
} catch (e: Exception) {
    null
}

/**
 * Converts an Android color integer to a custom HSV model.
 *
 * @return The HSV representation as a [HsvColor] object.
 */
fun Int.toHsvModel(): HsvColor {
    val hsv = FloatArray(3)
    android.graphics.Color.colorToHSV(this, hsv)
    // colorToHSV gives hue 0..360 and saturation and value 0..1; alpha is scaled to match, so 128
    // becomes about 0.502.
    val alpha = android.graphics.Color.alpha(this) / 255f
    return HsvColor(hsv[0], hsv[1], hsv[2], alpha)
}

/**
 * Returns a complementary color
 *
 * @return The complementary color as an Android color integer.
 */
fun getComplementaryColor(color: Int): Int {
    val hsv = color.toHsvModel()
    // Hue 200 becomes 20; hue 300 becomes 120.
    return hsv.copy(hue = (hsv.hue + 180) % 360).toColor()
}


/**
 * Blends two colors based on a specified ratio.
 *
 * @param color1 The first color in Android color format.
 * @param color2 The second color in Android color format.
 * @param ratio The blending ratio between 0.0 (100% color1) and 1.0 (100% color2).
 * @return The interpolated color as an Android color integer.
 */
fun blendColors(color1: Int, color2: Int, ratio: Float): Int {
    // Out-of-range ratios are clamped, so 1.5 acts as 1; at 0.25 each channel, alpha included, is
    // 75% color1 plus 25% color2, rounded.
    val r = ratio.coerceIn(0f, 1f)
    val inverseRatio = 1f - r
    return Color.argb(
        (Color.alpha(color1) * inverseRatio + Color.alpha(color2) * r).roundToInt(),
        (Color.red(color1) * inverseRatio + Color.red(color2) * r).roundToInt(),
        (Color.green(color1) * inverseRatio + Color.green(color2) * r).roundToInt(),
        (Color.blue(color1) * inverseRatio + Color.blue(color2) * r).roundToInt()
    )
}

@ColorInt
fun getContrastColor(colorOnBackground: Int, @ColorInt lightColor: Int = Color.BLACK, @ColorInt darkColor: Int = Color.WHITE, @ColorInt background: Int = Color.BLACK) : Int {
    // A translucent foreground is composited over background first, so the result reflects what is
    // actually seen.
    val combinedColor = ColorUtils.compositeColors(colorOnBackground, background)
    // The dark one of the pair is used on bright results; with the defaults that is black on
    // bright and white on dark.
    val linearColor = if (lightColor.isDarkColor()) lightColor else darkColor
    val darkerColor = if (linearColor==lightColor) darkColor else lightColor
    // Weighted brightness on 0..255: pure white scores 255 and picks linearColor, pure black
    // scores 0 and picks darkerColor.
    return if (0.299 * Color.red(combinedColor) + 0.587 * Color.green(combinedColor) + 0.114 * Color.blue(combinedColor) > 149) linearColor else darkerColor
}

fun Int.toArgbString(): String = UnitHelper.argbToHex(this)

/**
 * Determines if this color is considered a dark color.
 */
fun Int.isDarkColor() = ColorUtils.calculateLuminance(this) < 0.5

/**
 * Checks if this color is transparent (alpha is 0).
 *
 * @return `true` if the color is transparent, `false` otherwise.
 */
fun Int.isTransparent() = Color.alpha(this) == 0

/**
 * Generates a color scheme for a given color.
 * This scheme consists of three colors positioned 90, 180 and 270 degrees
 * away from the original color on the hue wheel.
 *
 * @return A list containing 3 integers (Android color format) representing the colors.
 */
fun getTriadicColors(color: Int): List<Int> {
    // Hue 100 gives 190, 280 and 10.
    val hsv = color.toHsvModel()
    return listOf(
        hsv.copy(hue = (hsv.hue + 90) % 360).toColor(),
        hsv.copy(hue = (hsv.hue + 180) % 360).toColor(),
        hsv.copy(hue = (hsv.hue + 270) % 360).toColor()
    )
}

/**
 * Generates a monochromatic color scheme for a given color.
 * This scheme consists of variations of the original color's hue with different lightness and saturation levels.
 *
 * @return A list containing 3 integers (Android color format) representing the monochromatic colors.
 */
fun getMonochromaticColors(color: Int): List<Int> {
    // Saturation 1 and value 0.5 give (0.7, 0.6), (0.5, 0.7) and (0.3, 0.8); value is capped at 1.
    val hsv = color.toHsvModel()
    return listOf(
        // Darker shade
        hsv.copy(
            saturation = hsv.saturation * 0.7f,
            value = (hsv.value + 0.1f).coerceAtMost(1f)
        ).toColor(),

        // Medium shade
        hsv.copy(
            saturation = hsv.saturation * 0.5f,
            value = (hsv.value + 0.2f).coerceAtMost(1f)
        ).toColor(),

        // Lighter shade
        hsv.copy(
            saturation = hsv.saturation * 0.3f,
            value = (hsv.value + 0.3f).coerceAtMost(1f)
        ).toColor()
    )
}

/**
 * The given alpha, 0..255, replaces the existing alpha rather than scaling it.
 */
@ColorInt
fun Int.withAlpha(alpha: Int) = ColorUtils.setAlphaComponent(this, alpha)
