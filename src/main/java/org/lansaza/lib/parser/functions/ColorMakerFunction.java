/*
 * Implements "cm", which builds a colour from three to five numbers and returns it as a hex string
 * via UnitHelper.argbToHex. A fourth number shifts the meaning of the arguments, so the first
 * number becomes alpha and the other three move up one slot. A fifth argument of "h" switches from
 * colour channels to hue, saturation and value. Every number is clamped into its range before use,
 * so out-of-range input never fails.
 */
package org.lansaza.lib.parser.functions;

import android.graphics.Color;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.lansaza.lib.parser.ExpressionContext;
import org.lansaza.lib.utils.NumberUtils;
import org.lansaza.lib.utils.UnitHelper;

import resources.R;

public class ColorMakerFunction extends DocumentedFunction {

    public ColorMakerFunction() {
        super("cm", R.string.function_colormaker_title, R.string.function_colormaker_desc, 1, 5);
        addArgument(ArgType.NUMBER, "a", R.string.function_colormaker_arg_alpha, true);
        addArgument(ArgType.NUMBER, "r/h", R.string.function_colormaker_arg_rh, false);
        addArgument(ArgType.NUMBER, "g/s", R.string.function_colormaker_arg_gs, false);
        addArgument(ArgType.NUMBER, "b/v", R.string.function_colormaker_arg_bv, false);
        addArgument(ArgType.OPTION, "mode", R.string.function_colormaker_arg_mode, true);

        addFunctionExample("128,255,0,0", R.string.function_colormaker_example_red);
        addFunctionExample("0,df(ss)*4.25,255-df(ss)*4.25", R.string.function_colormaker_example_seconds);
    }

    @Override
    public Object evaluate(Iterator<Object> it, ExpressionContext ctx)
            throws FunctionException {
        try {
            int r, g, b;
            int color = 0;
            float[] hsv = new float[3];

            r = NumberUtils.toInt(it.next());
            g = NumberUtils.toInt(it.next());
            b = NumberUtils.toInt(it.next());

            // alpha is null for three arguments; with four or more it holds the fourth number,
            // whose actual role depends on the branch below.
            Integer alpha = it.hasNext() ? NumberUtils.toInt(it.next()) : null;

            // The mode argument is consumed here and can only be the fifth argument; any text
            // other than a trimmed, case-insensitive "h" selects ARGB.
            if (it.hasNext() && it.next().toString().trim().equalsIgnoreCase("h")) {
                // HSV mode
                if (alpha == null) {
                    hsv[0] = NumberUtils.clamp(0, 360, r);
                    hsv[1] = NumberUtils.clamp(0, 100, g) / 100f;
                    hsv[2] = NumberUtils.clamp(0, 100, b) / 100f;
                    color = Color.HSVToColor(hsv);
                } else {
                    // With five arguments in HSV mode, the first number is alpha (0-255), followed
                    // by hue 0-360 and saturation and value 0-100 scaled to 0-1. For example,
                    // cm(255,120,100,50,h) gives opaque green at half brightness.
                    hsv[0] = NumberUtils.clamp(0, 360, g);
                    hsv[1] = NumberUtils.clamp(0, 100, b) / 100f;
                    hsv[2] = NumberUtils.clamp(0, 100, alpha) / 100f;
                    color = Color.HSVToColor(NumberUtils.clamp(0, 255, r), hsv);
                }
            } else {
                // ARGB Mode
                r = NumberUtils.clamp(0, 255, r);
                g = NumberUtils.clamp(0, 255, g);
                b = NumberUtils.clamp(0, 255, b);
                if (alpha != null) {
                    alpha = NumberUtils.clamp(0, 255, alpha);
                }

                // Three numbers give an opaque colour; with four, the first is alpha. For example,
                // cm(128,255,0,0) gives half-transparent red, as in the first example.
                if (alpha == null) {
                    color = Color.argb(255, r, g, b);
                } else {
                    color = Color.argb(r, g, b, alpha);
                }
            }

            return UnitHelper.argbToHex(color);

        } catch (NumberFormatException e) {
            // A NumberFormatException raised while converting an argument is rethrown with its
            // original message attached.
            throw new FunctionException("Invalid type of arguments: " + e.getMessage());

        } catch (NoSuchElementException e) {
            // Fewer than three numbers exhaust the iterator before the colour is built.
            throw new FunctionException("Invalid number of arguments");
        }
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_function_cm;
    }
}
