/*
 * Applies a named color filter, or a blend with a second color, to a color argument and returns
 * the result as a hex string. evaluate parses the color, then checks the filter word in turn:
 * invert, contrast and comp return at once, while alpha, sat, lum and hue first read an optional
 * amount with an optional one-letter mode prefix. Any other filter text is parsed as a second
 * color and mixed with the first by blend, weighted by the amount. The sat, lum and hue branches
 * share the hsv buffer, which colorToHSV refills before each use.
 */
package org.lansaza.lib.parser.functions

import android.graphics.Color
import org.lansaza.lib.extensions.getComplementaryColor
import org.lansaza.lib.extensions.getContrastColor
import org.lansaza.lib.parser.ExpressionContext
import org.lansaza.lib.utils.NumberUtils
import org.lansaza.lib.utils.UnitHelper
import res.R
import java.util.NoSuchElementException
import kotlin.math.roundToInt

class ColorEditorFunction : DocumentedFunction(
    "ce", R.string.function_coloreditor_title,
    R.string.function_coloreditor_desc,
    2, 3
) {

    /**
     * Scratch buffer for hue, saturation and value, shared by every call on this instance, so each
     * branch fills it through colorToHSV before reading it.
     */
    private val hsv = FloatArray(3)

    init {

        addArgument(ArgType.COLOR, "color", R.string.function_coloreditor_arg_color, false)
        addArgument(ArgType.OPTION, "filter", R.string.function_coloreditor_arg_filter, false)
        addArgument(ArgType.NUMBER, "amount", R.string.function_coloreditor_arg_amount, true)

        addFunctionExample("#FF0000, invert", R.string.function_coloreditor_example_invert)
        addFunctionExample("#FF0000, comp", R.string.function_coloreditor_example_compl)
        addFunctionExample("#FF0000, contrast", R.string.function_coloreditor_example_contr)
        addFunctionExample("#FF0000, alpha, 50", R.string.function_coloreditor_example_alpha)
        addFunctionExample("#FF0000, sat, 0", R.string.function_coloreditor_example_sat)
        addFunctionExample("#FF0000, lum, 50", R.string.function_coloreditor_example_lum)
        addFunctionExample("#FF0000, lum, a50", R.string.function_coloreditor_example_alum)
        addFunctionExample("#FF0000, alpha, r50", R.string.function_coloreditor_example_ralpha)
        addFunctionExample("#FF0000, #FF0000, 50", R.string.function_coloreditor_example_gradient)
        addFunctionExample("#FF0000, hue, 120", R.string.function_coloreditor_example_hue)
    }

    // Mixes two colors, giving col1 a weight of percent and col2 the rest
    private fun blend(col1: Int, col2: Int, percent: Int): Int {
        // The two weights sum to 1, so each channel is a weighted average: for percent 25, a red
        // channel of 255 against 0 gives 255 * 0.25 = 63.75, rounded to 64. evaluate only passes
        // 0..100, which keeps every channel within 0..255.
        val col1Weight = percent / 100f
        val col2Weight = (100 - percent) / 100f
        return Color.argb(
            (Color.alpha(col1) * col1Weight + Color.alpha(col2) * col2Weight).roundToInt(),
            (Color.red(col1) * col1Weight + Color.red(col2) * col2Weight).roundToInt(),
            (Color.green(col1) * col1Weight + Color.green(col2) * col2Weight).roundToInt(),
            (Color.blue(col1) * col1Weight + Color.blue(col2) * col2Weight).roundToInt()
        )
    }

    @Throws(FunctionException::class)
    override fun evaluate(arguments: Iterator<*>, context: ExpressionContext): Any {
        try {
            // An unparseable color falls back to transparent instead of failing. The second
            // argument is read as plain text so that it can be either a filter word or a color.
            val colorValue = UnitHelper.parseColorOrDefault(nextText(arguments), Color.TRANSPARENT)
            val filterStr = nextText(arguments)
            // Invert flips each RGB channel and keeps alpha, so #FF0000 becomes #00FFFF.
            if ("invert".equals(filterStr, ignoreCase = true)) {
                return UnitHelper.argbToHex(
                    Color.argb(
                        Color.alpha(colorValue),
                        255 - Color.red(colorValue),
                        255 - Color.green(colorValue),
                        255 - Color.blue(colorValue)
                    )
                )
            }
            // These filters return before the amount is read, so a third argument, if given, is
            // ignored.
            if ("contrast".equals(filterStr, ignoreCase = true)) {
                return UnitHelper.argbToHex(getContrastColor(colorValue))
            }
            if ("comp".equals(filterStr, ignoreCase = true)) {
                return UnitHelper.argbToHex(getComplementaryColor(colorValue))
            }

            // Without a third argument the amount is 100, so a two-color call returns the first
            // color unchanged and sat or lum set their channel to its maximum.
            var paramValue = "100"
            if (arguments.hasNext()) {
                paramValue = nextText(arguments).lowercase()
            }
            var paramMod = 'e'

            // Optional 'a' (add) or 'r' (reduce) prefix before the amount
            if (paramValue.length > 1 && !paramValue[0].isDigit()) {
                // For example, "r50" gives mode 'r' and amount "50". Any other non-digit first
                // character is also taken as the mode and then falls to the else branches below.
                // The length check keeps a single character as the amount itself.
                paramMod = paramValue[0]
                paramValue = paramValue.substring(1)
            }
            // Every filter below except hue sees an amount clamped to 0..100. For example, "a150" adds 100.
            val paramValueInt = NumberUtils.clampInt(0, 100, NumberUtils.parseInt(paramValue))

            if ("alpha".equals(filterStr, ignoreCase = true)) {
                // With a or r, the amount moves the 0..255 alpha directly, so alpha 200 with r50
                // gives 150. Otherwise it is a percentage, so 50 gives 50 * 2.55 = 127.5, rounded
                // to 128.
                val a = when (paramMod) {
                    'a' -> NumberUtils.clampInt(0, 255, Color.alpha(colorValue) + paramValueInt)
                    'r' -> NumberUtils.clampInt(0, 255, Color.alpha(colorValue) - paramValueInt)
                    else -> (paramValueInt * (2.55f)).roundToInt()
                }
                return UnitHelper.argbToHex(
                    Color.argb(
                        a,
                        Color.red(colorValue),
                        Color.green(colorValue),
                        Color.blue(colorValue)
                    )
                )
            }

            if ("sat".equals(filterStr, ignoreCase = true)) {
                // Saturation is stored as 0..1, so it is scaled to a percent before adding or
                // reducing and scaled back after clamping: 0.8 with r30 gives 80 - 30 = 50, stored
                // as 0.5.
                Color.colorToHSV(colorValue, hsv)
                when (paramMod) {
                    'a' -> hsv[1] = NumberUtils.clampFloat(0f, 100f,hsv[1] * 100f + paramValueInt) / 100f
                    'r' -> hsv[1] = NumberUtils.clampFloat(0f, 100f,hsv[1] * 100f - paramValueInt) / 100f
                    else -> hsv[1] = paramValueInt.toFloat() / 100f
                }
                // The original alpha is passed separately because the HSV array carries none.
                return UnitHelper.argbToHex(Color.HSVToColor(Color.alpha(colorValue), hsv))
            }

            if ("lum".equals(filterStr, ignoreCase = true)) {
                // Works like sat, but on the value channel: 0.4 with a50 gives 90, stored as 0.9,
                // while a plain 50 sets it to 0.5 whatever it was.
                Color.colorToHSV(colorValue, hsv)
                when (paramMod) {
                    'a' -> hsv[2] = NumberUtils.clampFloat(0f, 100f,hsv[2] * 100f + paramValueInt) / 100f
                    'r' -> hsv[2] = NumberUtils.clampFloat(0f, 100f,hsv[2] * 100f - paramValueInt) / 100f
                    else -> hsv[2] = paramValueInt.toFloat() / 100f
                }
                return UnitHelper.argbToHex(Color.HSVToColor(Color.alpha(colorValue), hsv))
            }

            if ("hue".equals(filterStr, ignoreCase = true)) {
                Color.colorToHSV(colorValue, hsv)
                // Hue reads the raw amount, not the clamped one, and folds it into 0..359 even
                // when negative: -30 gives (-30 + 360) % 360 = 330.
                val hueAmount = ((NumberUtils.parseInt(paramValue) % 360) + 360) % 360
                // Adding and reducing wrap around 360: hue 300 with a120 gives 60, and hue 30 with
                // r120 gives 270.
                when (paramMod) {
                    'a' -> hsv[0] = (hsv[0] + hueAmount) % 360f
                    'r' -> hsv[0] = (hsv[0] - hueAmount + 360f) % 360f
                    else -> hsv[0] = hueAmount % 360f
                }
                return UnitHelper.argbToHex(Color.HSVToColor(Color.alpha(colorValue), hsv))
            }

            // Any other filter text is taken as a second color, or black if unparseable. The
            // amount is the first color's share, so red, black and 50 give half-strength red, with
            // each RGB channel at 128.
            return UnitHelper.argbToHex(
                blend(
                    colorValue,
                    UnitHelper.parseColorOrDefault(filterStr, Color.BLACK),
                    paramValueInt
                )
            )
        } catch (e: NumberFormatException) {
            // Both exception types are turned into FunctionException, so callers see a single
            // error type.
            throw FunctionException("Invalid type of arguments: ${e.message}")
        } catch (e: NoSuchElementException) {
            throw FunctionException("Invalid number of arguments")
        }
    }

    override fun getIcon(): Int =
        R.drawable.ic_function_ce

}
