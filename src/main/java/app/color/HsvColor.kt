package app.color

import android.graphics.Color
import kotlin.math.roundToInt

/**
 * A colour as hue (0..360), saturation, value and alpha (each 0..1).
 */
data class HsvColor(
    val hue: Float,
    val saturation: Float,
    val value: Float,
    val alpha: Float = 1f,
) {
    /** The packed ARGB colour. */
    val argb: Int
        get() = Color.HSVToColor((alpha * 255).roundToInt(), floatArrayOf(hue, saturation, value))

    fun toColor(): Int = argb
}

fun HsvColor.toArgb(): Int = argb

/**
 * Alpha 128 becomes about 0.502.
 */
fun Int.toHsvColor(): HsvColor {
    val hsv = FloatArray(3)
    Color.colorToHSV(this, hsv)
    return HsvColor(hsv[0], hsv[1], hsv[2], Color.alpha(this) / 255f)
}
