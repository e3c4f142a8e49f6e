/*
 * Edits one color given as text. evaluate parses the color and an action. It then inverts the
 * color, returns its contrast or complementary color through b_2, or changes its alpha, saturation
 * or value by an amount. When the action is none of these, it is treated as a second color and the
 * two are blended. Amounts are percentages clamped to 0..100, optionally prefixed by a mode
 * letter: 'a' adds, 'r' subtracts, and any other letter sets the value outright. Results are
 * turned back into text by UnitHelper.colorToString.
 */
package org.lansaza.lib.parser.functions;

import android.graphics.Color;

import b.g.a.b_2;
import b.h.c.d.a_2;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.lansaza.engine.R;
import org.lansaza.lib.parser.ExpressionContext;
import org.lansaza.lib.utils.MathHelper;
import org.lansaza.lib.utils.UnitHelper;

//
// Alter colors
//
public class ColorEditor extends DocumentedFunction {

    /**
     * Scratch HSV buffer owned by the instance and overwritten by Color.colorToHSV on every sat or
     * lum call; index 1 holds saturation and index 2 holds value, both in 0..1.
     */
    private float[] hsv = new float[3];

    /**
     * Constructor.
     */
    public ColorEditor() {
        // Registers "ce" with a required color and filter and an optional amount.
        super("ce", R.string.function_coloreditor, 2, 3);

        addArg(ArgType.COLOR, "color", R.string.function_coloreditor_arg_color, false);
        addArg(ArgType.OPTION, "filter", R.string.function_coloreditor_arg_filter, false);
        addArg(ArgType.NUMBER, "amount", R.string.function_coloreditor_arg_amount, true);


        addExample("#FF0000, invert", R.string.function_coloreditor_example_invert);
        addExample("#FF0000, comp", R.string.function_coloreditor_example_compl);
        addExample("#FF0000, contrast", R.string.function_coloreditor_example_contr);
        addExample("#FF0000, alpha, 50", R.string.function_coloreditor_example_alpha);
        addExample("#FF0000, sat, 0", R.string.function_coloreditor_example_sat);
        addExample("#FF0000, lum, 50", R.string.function_coloreditor_example_lum);
        addExample("#FF0000, lum, a50", R.string.function_coloreditor_example_alum);
        addExample("#FF0000, alpha, r50", R.string.function_coloreditor_example_ralpha);
        // The gradient example puts a color where the filter goes, so evaluate mixes the two
        // colors using the amount.
        addExample("#FF0000, #FF0000, 50", R.string.function_coloreditor_example_gradient);

    }

    @Override
    public a_2 getIcon() {
        return CommunityMaterial.a_2.cmd_format_color_fill;
    }

    @Override
    public Object evaluate(Iterator<Object> parameters, ExpressionContext context)
            throws FunctionException {

        try {
            String originalColor = parameters.next().toString().trim();
            String action = parameters.next().toString().trim();

            // Text that UnitHelper cannot read as a color gets 0 as the fallback argument.
            int color = UnitHelper.parseColor(originalColor, 0);

            // Inversion flips each RGB channel around 255 and keeps alpha, so #FF0000 becomes
            // #00FFFF.
            if ("invert".equalsIgnoreCase(action)) {
                int a = Color.alpha(color);
                int r = 255 - Color.red(color);
                int g = 255 - Color.green(color);
                int b = 255 - Color.blue(color);
                return UnitHelper.colorToString(Color.argb(a, r, g, b));
            }

            if ("contrast".equalsIgnoreCase(action)) {
                return UnitHelper.colorToString(b_2.a(color));
            }

            // invert, contrast and comp all return before the amount is read, so a third parameter
            // has no effect on them.
            if ("comp".equalsIgnoreCase(action)) {
                return UnitHelper.colorToString(b_2.b(color));
            }

            // Without a third parameter the amount is "100", the full percentage.
            String amount = "100";
            if (parameters.hasNext()) {
                amount = parameters.next().toString().trim().toLowerCase();
            }

            char mode = 'e';
            // On an amount of two or more characters, a non-digit first character becomes the mode
            // and is removed. "a50" gives mode 'a' and 50, while "50" keeps the default mode 'e'.
            if (amount.length() > 1 && !Character.isDigit(amount.charAt(0))) {
                mode = amount.charAt(0);
                amount = amount.substring(1);
            }
            // Clamped to 0..100, so "150" acts as 100.
            Integer percentage = MathHelper.clamp(0, 100, MathHelper.toInt(amount));

            if ("alpha".equalsIgnoreCase(action)) {
                int alpha;
                // In add and subtract modes the percentage is applied to the 0..255 alpha as raw
                // units, so 'a50' on alpha 200 gives 250. Otherwise it is scaled: 50 times 2.55
                // rounds to 128.
                if (mode == 'a') {
                    alpha = MathHelper.clamp(0, 255, Color.alpha(color) + percentage);
                } else if (mode == 'r') {
                    alpha = MathHelper.clamp(0, 255, Color.alpha(color) - percentage);
                } else {
                    alpha = Math.round(percentage.intValue() * 2.55F);
                }
                return UnitHelper.colorToString(Color.argb(alpha,
                        Color.red(color), Color.green(color), Color.blue(color)));
            }

            if ("sat".equalsIgnoreCase(action)) {
                Color.colorToHSV(color, hsv);
                if (mode == 'a') {
                    // Saturation is adjusted on a 0..100 scale and clamped before dividing back:
                    // 0.8 with 'a50' gives 130, clamped to 100, so 1.0.
                    hsv[1] = MathHelper.clampFloat(0.0f, 100, hsv[1] * 100 + percentage)
                            / 100;
                } else if (mode == 'r') {
                    hsv[1] = MathHelper.clampFloat(0.0f, 100, hsv[1] * 100 - percentage)
                            / 100;
                } else {
                    // Set mode replaces saturation outright; "sat, 0" on #FF0000 gives white,
                    // because value stays at 1.
                    hsv[1] = (float) percentage / 100;
                }
                // The original alpha is reused when the color is rebuilt from HSV.
                return UnitHelper.colorToString(Color.HSVToColor(Color.alpha(color), hsv));
            }

            // lum works like sat but on the HSV value at index 2; "lum, 50" on #FF0000 sets value
            // to 0.5, a half-bright red.
            if ("lum".equalsIgnoreCase(action)) {
                Color.colorToHSV(color, hsv);
                if (mode == 'a')
                    hsv[2] = MathHelper.clampFloat(0.0f, 100, hsv[2] * 100 + percentage)
                            / 100;
                else if (mode == 'r') {
                    hsv[2] = MathHelper.clampFloat(0.0f, 100, hsv[2] * 100 - percentage)
                            / 100;
                } else {
                    hsv[2] = (float) percentage / 100;
                }
                return UnitHelper.colorToString(Color.HSVToColor(Color.alpha(color), hsv));
            }

            // Any other action is parsed as the second color, falling back to black if it cannot
            // be read, and is blended using the percentage.
            color =
                    mixColors(color, UnitHelper.parseColor(action, Color.BLACK), percentage);

            return UnitHelper.colorToString(color);

        } catch (NumberFormatException e) {
            throw new FunctionException("Invalid type of arguments: " + e.getMessage());
        } catch (NoSuchElementException e) {
            throw new FunctionException("Invalid number of arguments");
        }
    }

    /**
     * Blends each ARGB channel linearly, with alpha as the base color's weight in percent and the
     * mix color taking the rest. Red 255 mixed with black at 50 gives 127.5, rounded to 128; 100
     * returns the base color and 0 returns the mix color.
     */
    private int mixColors(int baseColor, int mixColor, int alpha) {
        float alphaNorm = alpha / 100.0f;
        float alphaInv = (100 - alpha) / 100.0f;

        int a = Math.round(Color.alpha(baseColor) * alphaNorm + Color.alpha(mixColor) * alphaInv);
        int r = Math.round(Color.red(baseColor) * alphaNorm + Color.red(mixColor) * alphaInv);
        int g = Math.round(Color.green(baseColor) * alphaNorm + Color.green(mixColor) * alphaInv);
        int b = Math.round(Color.blue(baseColor) * alphaNorm + Color.blue(mixColor) * alphaInv);

        return Color.argb(a, r, g, b);
    }
}
