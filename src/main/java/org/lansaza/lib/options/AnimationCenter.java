/*
 * Chooses which screen index an animation treats as its center, per axis, from the render state's
 * screen counts. getScreen picks getXScreen or getYScreen by orientation. CENTER, FIRST, LAST and
 * the CENTER_M/CENTER_P offsets come from the full and half counts, while SCREENn constants fall
 * through to toInteger. label formats the numbered constants into string resources and otherwise
 * uses the enum's localized label.
 */
package org.lansaza.lib.options;

import android.content.Context;

import java.util.IllegalFormatException;

import org.lansaza.lib.KContext;
import org.lansaza.lib.Logger;
import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

import resources.R;

public enum AnimationCenter implements Labeled {
    CENTER, FIRST, LAST,
    SCREEN1, SCREEN2, SCREEN3, SCREEN4, SCREEN5, SCREEN6, SCREEN7, SCREEN8, SCREEN9,
    CENTER_M1, CENTER_M2, CENTER_M3, CENTER_P1, CENTER_P2, CENTER_P3,;

    private static final String TAG = Logger.makeLogTag(AnimationCenter.class);
    /**
     * Cached value for toInteger, where -1 means not yet computed; because enum instances are
     * shared, the cache lasts across all calls.
     */
    private int mAsInteger = -1;

    /**
     * Returns a zero-based screen index along x. CENTER_M* is clamped at 0 and CENTER_P* at
     * getCountX. SCREENn gives n - 1 and is not clamped.
     */
    private int getXScreen(KContext ctx) {
        KContext.RenderState renderInfo = ctx.getRenderState();
        switch (this) {
            case CENTER: return renderInfo.getHalfCountX();
            case FIRST: return 0;
            case LAST: return renderInfo.getCountX();
            // With a half count of 2 and a count of 4, CENTER_M3 gives max(0, -1) = 0 and
            // CENTER_P3 gives min(4, 5) = 4.
            case CENTER_M1: return Math.max(0, renderInfo.getHalfCountX() - 1);
            case CENTER_M2: return Math.max(0, renderInfo.getHalfCountX() - 2);
            case CENTER_M3: return Math.max(0, renderInfo.getHalfCountX() - 3);
            case CENTER_P1: return Math.min(renderInfo.getCountX(), renderInfo.getHalfCountX() + 1);
            case CENTER_P2: return Math.min(renderInfo.getCountX(), renderInfo.getHalfCountX() + 2);
            case CENTER_P3: return Math.min(renderInfo.getCountX(), renderInfo.getHalfCountX() + 3);
            default: return toInteger()-1;
        }
    }

    /**
     * Mirrors getXScreen on the y axis, using getCountY and getHalfCountY with the same clamping.
     */
    private int getYScreen(KContext ctx) {
        KContext.RenderState renderInfo = ctx.getRenderState();
        switch (this) {
            case CENTER: return renderInfo.getHalfCountY();
            case FIRST: return 0;
            case LAST: return renderInfo.getCountY();
            case CENTER_M1: return Math.max(0, renderInfo.getHalfCountY() - 1);
            case CENTER_M2: return Math.max(0, renderInfo.getHalfCountY() - 2);
            case CENTER_M3: return Math.max(0, renderInfo.getHalfCountY() - 3);
            case CENTER_P1: return Math.min(renderInfo.getCountY(), renderInfo.getHalfCountY() + 1);
            case CENTER_P2: return Math.min(renderInfo.getCountY(), renderInfo.getHalfCountY() + 2);
            case CENTER_P3: return Math.min(renderInfo.getCountY(), renderInfo.getHalfCountY() + 3);
            default: return toInteger()-1;
        }
    }

    /**
     * Parses only the last character of the name, so SCREEN7 yields 7, and constants not starting
     * with SCREEN store 1. Since any stored value is at least 1, the computation runs once per
     * constant.
     */
    private int toInteger() {
        if (mAsInteger < 0) {
            String val = toString();
            if (val.startsWith("SCREEN")) {
                mAsInteger = Integer.parseInt(val.substring(val.length()-1));
            } else {
                mAsInteger = 1;
            }
        }
        return mAsInteger;
    }

    /**
     * isVertical true selects the y axis and false the x axis.
     */
    public int getScreen(KContext ctx, boolean isVertical) {
        return isVertical ? getYScreen(ctx) : getXScreen(ctx);
    }

    @Override
    public String label(Context ctx) {

        String val = toString();
        try {
            // Numbered constants pass their number into a format string. SCREEN uses toInteger,
            // and CENTER_P/CENTER_M strip the prefix and parse the rest, so CENTER_P2 passes 2.
            if (val.startsWith("SCREEN")) {
                return ctx.getString(R.string.option_animationcenter_screen, toInteger());
            } else if (val.startsWith("CENTER_P")) {
                return ctx.getString(R.string.option_animationcenter_center_plus, Integer.parseInt(val.replace("CENTER_P", "")));
            } else if (val.startsWith("CENTER_M")) {
                return ctx.getString(R.string.option_animationcenter_center_minus, Integer.parseInt(val.replace("CENTER_M", "")));
            } else {
                return EnumOptions.getLocalizedLabel(ctx, this);
            }
        } catch (IllegalFormatException e) {
            // A format mismatch in a translated resource is logged, and the raw constant name is
            // returned instead.
            Logger.warning(TAG, "Unable to traslate string: " + e.getMessage());
            return val;
        }
    }

}
