/*
 * Builds a color from three or four numeric components plus an optional mode and returns it as
 * text through UnitHelper.colorToString. With mode "h" the numbers are hue, saturation and value,
 * optionally preceded by alpha; otherwise they are RGB channels. Each component is clamped to its
 * range before the color is assembled.
 */
package org.lansaza.lib.parser.functions;

import android.graphics.Color;

import b.h.c.d.a_2;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.lansaza.engine.R;
import org.lansaza.lib.parser.ExpressionContext;
import org.lansaza.lib.utils.MathHelper;
import org.lansaza.lib.utils.UnitHelper;

//
// Build colors from components
//
public class ColorMaker extends DocumentedFunction {

    /**
     * Constructor.
     */
    public ColorMaker() {
        // Registers "cm"; the optional alpha comes first in the list, then the three required
        // components and the optional mode.
        super("cm", R.string.function_colormaker, 1, 5);

        addArg(ArgType.NUMBER, "a", R.string.function_colormaker_arg_alpha, true);
        addArg(ArgType.NUMBER, "r/h", R.string.function_colormaker_arg_rh, false);
        addArg(ArgType.NUMBER, "g/s", R.string.function_colormaker_arg_gs, false);
        addArg(ArgType.NUMBER, "b/v", R.string.function_colormaker_arg_bv, false);
        addArg(ArgType.OPTION, "mode", R.string.function_colormaker_arg_mode, true);

        addExample("128,255,0,0", R.string.function_colormaker_example_red);
        // The seconds example scales the df(ss) count by 4.25, so second 59 gives about 251.
        addExample("0,df(ss)*4.25,255-df(ss)*4.25", R.string.function_colormaker_example_seconds);
    }

    @Override
    public a_2 getIcon() {
        return CommunityMaterial.a_2.cmd_brush;
    }

    @Override
    public Object evaluate(Iterator<Object> parameters, ExpressionContext context)
            throws FunctionException
    {
        try {
            // The first three parameters are required; a missing one raises
            // NoSuchElementException, which is reported below as a wrong argument count.
            Integer component1 = MathHelper.toInt(parameters.next());
            Integer component2 = MathHelper.toInt(parameters.next());
            Integer component3 = MathHelper.toInt(parameters.next());
            Integer component4 = null;

            // In HSV mode, a fourth number shifts the components so that the first one becomes
            // alpha.
            if (parameters.hasNext()) {
                component4 = MathHelper.toInt(parameters.next());
            }

            boolean hsvMode = false;

            // The mode is read only after a fourth number, so it is the fifth parameter; only "h",
            // in either case, selects HSV.
            if (parameters.hasNext()) {
                String mode = parameters.next().toString().trim();
                hsvMode = mode.equalsIgnoreCase("h");
            }

            int color;
            if (hsvMode) {
                if (component4 == null) {
                    float[] hsv = new float[3];
                    // Hue is clamped to 0..360, and saturation and value are percentages scaled to
                    // 0..1, so 120,100,100 gives pure green.
                    hsv[0] = MathHelper.clamp(0, 360, component1);
                    hsv[1] = MathHelper.clamp(0, 100, component2) / 100f;
                    hsv[2] = MathHelper.clamp(0, 100, component3) / 100f;
                    color = Color.HSVToColor(hsv);
                } else {
                    int alpha = MathHelper.clamp(0, 255, component1);
                    int h = MathHelper.clamp(0, 360, component2);
                    int s = MathHelper.clamp(0, 100, component3);
                    int v = MathHelper.clamp(0, 100, component4);
                    float[] hsv = new float[3];
                    hsv[0] = h;
                    hsv[1] = s / 100f;
                    hsv[2] = v / 100f;
                    // The clamped 0..255 alpha is passed separately from the HSV triple.
                    color = Color.HSVToColor(alpha, hsv);
                }
            } else {
                int r = MathHelper.clamp(0, 255, component1);
                int g = MathHelper.clamp(0, 255, component2);
                int b = MathHelper.clamp(0, 255, component3);
                if (component4 != null)
                    component4 = MathHelper.clamp(0, 255, component4);

                if (component4 == null) {
                    // With only three RGB numbers the color is fully opaque, so 255,0,0 gives
                    // opaque red.
                    color = Color.argb(255, r, g, b);
                } else {
                    color = Color.argb(r, g, b, component4);
                }
            }

            return UnitHelper.colorToString(color);

        } catch (NumberFormatException e) {
            throw new FunctionException("Invalid type of arguments: " + e.getMessage());
        } catch (NoSuchElementException e) {
            throw new FunctionException("Invalid number of arguments");
        }
    }


}
