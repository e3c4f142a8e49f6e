/*
 * Rules for how strongly an animation applies to the item at an index, based on its distance from
 * the current scroll offset. getAmount and getDistance shift the index by one for BEFORE_CENTER
 * and AFTER_CENTER before measuring. getAmount turns the distance into a signed percentage, and
 * isActive tells whether the rule applies at all.
 */
package org.lansaza.lib.options;

import android.content.Context;

import androidx.annotation.NonNull;

import org.lansaza.lib.KContext;
import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

public enum AnimationRule implements Labeled {
    CENTER, BEFORE_CENTER, UP_TO_CENTER, FROM_CENTER, AFTER_CENTER;

    /**
     * The result is offset minus index times scale, so offset 250 with scale 100 at index 2 gives
     * 50; the sign tells which side of the offset the item is on.
     */
    private static float getRawDistance(int index, KContext.RenderState info, boolean isVertical) {
        return isVertical
                ? info.getOffsetY() - (index * info.getScaleY())
                : info.getOffsetX() - (index * info.getScaleX());
    }

    /**
     * return a value between -100 and +100 representing the amount of effect
     */
    public float getAmount(int index, KContext.RenderState info, float steps, boolean invertAmount, boolean isVertical) {
        index -= this == BEFORE_CENTER ? 1 : 0;
        index += this == AFTER_CENTER ? 1 : 0;
        float cWpDistance = getRawDistance(index, info, isVertical);

        if ((this == UP_TO_CENTER || this == BEFORE_CENTER) && cWpDistance <= 0) {
            return 100f;
        }

        if ((this == FROM_CENTER || this == AFTER_CENTER) && cWpDistance >= 0) {
            return 100f;
        }


        // diffWp is the distance over which the effect fades from 100 to 0. With scale 100 and
        // steps 50 it is 200, so a distance of 50 yields 100 - 25 = 75, and a zero scale returns 0
        // before dividing.
        float diffWp = (isVertical ? info.getScaleY() : info.getScaleX()) * (100f / steps);
        float absCWpDistance = Math.min(diffWp, Math.abs(cWpDistance));
        if (diffWp == 0) {
            return 0;
        }
        float nVal = 100 - Math.min(100, 100 / diffWp * absCWpDistance);

        // A negative distance gives a negative amount unless invertAmount is set.
        return (invertAmount || cWpDistance >= 0) ? nVal : -nVal;
    }

    public float getDistance(int index, KContext.RenderState info, boolean isVertical) {
        index -= this == BEFORE_CENTER ? 1 : 0;
        index += this == AFTER_CENTER ? 1 : 0;
        return getRawDistance(index, info, isVertical);
    }

    /**
     * Does not shift the index. CENTER is always active; the one-sided rules are active only on
     * their side of the offset.
     */
    public boolean isActive(int index, KContext.RenderState info, boolean isVertical) {
        float cWpDistance = getRawDistance(index, info, isVertical);
        if ((this == UP_TO_CENTER || this == BEFORE_CENTER) && cWpDistance <= 0) {
            return true;
        }
        if ((this == FROM_CENTER || this == AFTER_CENTER) && cWpDistance >= 0) {
            return true;
        }
        if (this == CENTER) {
            return true;
        }
        return false;
    }

    @NonNull
    @Override
    public String label(@NonNull Context ctx) {
        return EnumOptions.getLocalizedLabel(ctx, this);
    }

}
