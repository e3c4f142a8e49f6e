/*
 * Extracts a color from an image for use in expressions. evaluate reads a mode, an image source
 * and an optional default, builds a PaletteContentRequest through ContentManager, and asks it for
 * a Palette of that image. getSwatchColor then maps the mode to one Palette or swatch color, and a
 * non-zero result is returned as a hex string from UnitHelper.colorToHex. In the other cases the
 * default is returned, which is an empty string when omitted: g_2.a holding for the source, no
 * Palette, a missing swatch, an unknown mode, or a color of 0.
 */
package org.lansaza.lib.parser.functions;

import android.text.TextUtils;

import androidx.palette.graphics.Palette;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import java.util.Iterator;
import java.util.NoSuchElementException;

import k.a.a.b.g_2;

import org.lansaza.engine.R;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.content.request.ContentManager;
import org.lansaza.lib.content.request.PaletteContentRequest;
import org.lansaza.lib.parser.ExpressionContext;
import org.lansaza.lib.utils.UnitHelper;

/**
 * Function for obtaining colors from a bitmap.
 */
public class BitmapPalette extends DocumentedFunction {

    public BitmapPalette() {
        super("bp", R.string.function_bitmappalette, 2, 3);

        addArgument(ArgType.OPTION, "mode", R.string.function_bitmappalette_arg_mode, false);
        addArgument(ArgType.OPTION, "bitmap", R.string.function_bitmappalette_arg_bitmap, false);
        addArgument(ArgType.OPTION, "default", R.string.function_bitmappalette_arg_default, true);

        addExample("muted, mi(cover)", R.string.function_bitmappalette_example_muted);
        addExample("vibrant, mi(cover)", R.string.function_bitmappalette_example_vibrant);
        addExample("dominant, mi(cover)", R.string.function_bitmappalette_example_dominant);
        addExample("mutedbc, mi(cover)", R.string.function_bitmappalette_example_mutedbc);
        addExample("vibrantbc, mi(cover)", R.string.function_bitmappalette_example_vibrantbc);
        addExample("mutedtc, mi(cover)", R.string.function_bitmappalette_example_mutedtc);
        addExample("vibranttc, mi(cover)", R.string.function_bitmappalette_example_vibranttc);
        addExample("dmuted, mi(cover)", R.string.function_bitmappalette_example_dmuted);
        addExample("dvibrant, mi(cover)", R.string.function_bitmappalette_example_dvibrant);
        addExample("dmutedbc, mi(cover)", R.string.function_bitmappalette_example_dmutedbc);
        addExample("dvibrantbc, mi(cover)", R.string.function_bitmappalette_example_dvibrantbc);
        addExample("dmutedtc, mi(cover)", R.string.function_bitmappalette_example_dmutedtc);
        addExample("dvibranttc, mi(cover)", R.string.function_bitmappalette_example_dvibranttc);
        addExample("lmuted, mi(cover)", R.string.function_bitmappalette_example_lmuted);
        addExample("lvibrant, mi(cover)", R.string.function_bitmappalette_example_lvibrant);
        addExample("lmutedbc, mi(cover)", R.string.function_bitmappalette_example_lmutedbc);
        addExample("lvibrantbc, mi(cover)", R.string.function_bitmappalette_example_lvibrantbc);
        addExample("lmutedtc, mi(cover)", R.string.function_bitmappalette_example_lmutedtc);
        addExample("lvibranttc, mi(cover)", R.string.function_bitmappalette_example_lvibranttc);
        addExample("dominanttc, mi(cover)", R.string.function_bitmappalette_example_dominanttc);
        addExample("dominantbc, mi(cover)", R.string.function_bitmappalette_example_dominantbtc);
    }

    @Override
    public Object evaluate(Iterator<Object> args, ExpressionContext context) throws FunctionException {
        try {
            if (context.hasUpdateFlags()) {
                // The palette update flag is merged before any argument is read, so it is set even
                // when evaluation then fails.
                context.mergeUpdateFlags(KUpdateFlags.PALETTE);
            }

            String mode = nextString(args);
            // The source is the plain toString of the argument, such as the result of mi(cover) in
            // the examples, while mode and default go through nextString.
            String src = args.next().toString().trim();
            String deflt = "";
            if (args.hasNext()) {
                deflt = nextString(args);
            }

            // When g_2.a(src) holds, the default is returned before any request is built.
            if (g_2.a(src)) {
                return deflt;
            }

            // The request asks for a 1024 by 1024 image at exact size with sample size 1. Load
            // errors are reported through context.addError, and fetching is disabled whenever the
            // NO_FETCH_ACTION string variable is set to any non-null value.
            PaletteContentRequest request = ContentManager.palette(src)
                    .withSource(src)
                    .withContext(context.getKContext())
                    .withFlags(KUpdateFlags.PALETTE)
                    .setSampleSize(1)
                    .setWidth(1024)
                    .setHeight(1024)
                    .setExactSize(true)
                    .withListener(context::addError)
                    .withDisabled(context.getStringVar(ExpressionContext.NO_FETCH_ACTION) != null)
                    .build(context.getContext());

            Palette palettePresenter = request.createRequest(context.getContext());
            // A null Palette leads to the default rather than an error.
            if (palettePresenter == null) {
                return deflt;
            }

            try {
                // The swatch modes dereference a swatch the Palette may lack. The resulting
                // NullPointerException is caught just below, so a missing swatch gives the default
                // instead of the outer "Bitmap not found" error.
                int color = getSwatchColor(palettePresenter, mode);
                // A color of 0 is treated as no result, so fully transparent black is also
                // reported as the default.
                if (color != 0) {
                    return UnitHelper.colorToHex(color);
                }
            } catch (Exception e) {
                // Fall back to the default value
            }
            return deflt;

        } catch (NumberFormatException e) {
            throw new FunctionException("Invalid type of arguments: " + e.getMessage());
        } catch (NoSuchElementException e) {
            throw new FunctionException("Invalid number of arguments");
        } catch (NullPointerException e) {
            // Only null pointers raised outside the swatch lookup reach here, since the inner
            // catch handles those inside it.
            throw new FunctionException("Bitmap not found or not loaded");
        }
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_eyedropper;
    }

    /**
     * Mode names are matched exactly by the switch, so unlike the keyword checks in the other
     * functions they are case-sensitive. An empty, null or unknown mode yields 0, which evaluate
     * turns into the default.
     */
    private static int getSwatchColor(Palette bitmap, String mode) throws NullPointerException {
        if (!TextUtils.isEmpty(mode)) {
            switch (mode) {
                case "muted":
                    // The muted and vibrant modes fall back to the dominant color when their
                    // swatch is absent, and dominant falls back to 0, so these three modes do not
                    // dereference a swatch.
                    return bitmap.getMutedColor(bitmap.getDominantColor(0));
                case "vibrant":
                    return bitmap.getVibrantColor(bitmap.getDominantColor(0));
                case "dominant":
                    return bitmap.getDominantColor(0);
                case "mutedbc":
                    // From here on each mode calls a swatch getter and uses its result directly,
                    // so an absent swatch throws NullPointerException, as the signature declares.
                    return bitmap.getMutedSwatch().getBodyTextColor();
                case "vibrantbc":
                    return bitmap.getVibrantSwatch().getBodyTextColor();
                case "mutedtc":
                    return bitmap.getMutedSwatch().getTitleTextColor();
                case "vibranttc":
                    return bitmap.getVibrantSwatch().getTitleTextColor();
                case "dmuted":
                    return bitmap.getDarkMutedSwatch().getRgb();
                case "dvibrant":
                    return bitmap.getDarkVibrantSwatch().getRgb();
                case "dmutedbc":
                    return bitmap.getDarkMutedSwatch().getBodyTextColor();
                case "dvibrantbc":
                    return bitmap.getDarkVibrantSwatch().getBodyTextColor();
                case "dmutedtc":
                    return bitmap.getDarkMutedSwatch().getTitleTextColor();
                case "dvibranttc":
                    return bitmap.getDarkVibrantSwatch().getTitleTextColor();
                case "lmuted":
                    return bitmap.getLightMutedSwatch().getRgb();
                case "lvibrant":
                    return bitmap.getLightVibrantSwatch().getRgb();
                case "lmutedbc":
                    return bitmap.getLightMutedSwatch().getBodyTextColor();
                case "lvibrantbc":
                    return bitmap.getLightVibrantSwatch().getBodyTextColor();
                case "lmutedtc":
                    return bitmap.getLightMutedSwatch().getTitleTextColor();
                case "lvibranttc":
                    return bitmap.getLightVibrantSwatch().getTitleTextColor();
                // dominantbtc and dominantbc both return the dominant swatch's body text color;
                // the registered example uses dominantbc.
                case "dominantbtc":
                    return bitmap.getDominantSwatch().getBodyTextColor();
                case "dominantbc":
                    return bitmap.getDominantSwatch().getBodyTextColor();
                case "dominanttc":
                    return bitmap.getDominantSwatch().getTitleTextColor();
                default:
                    break;
            }
        }
        return 0;
    }
}
