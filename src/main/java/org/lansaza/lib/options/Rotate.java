package org.lansaza.lib.options;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import org.joda.time.DateTime;
import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KEnvType;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.annotation.Env;
import org.lansaza.lib.annotation.OnRoot;
import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.DisplayUtils;
import org.lansaza.lib.utils.EnumOptions;

/**
 * The rotate mode, can improve performance and avoid using bitmap transformations.
 */
public enum Rotate implements Labeled {
    NONE,
    FLIP_X,
    FLIP_Y,
    DEG90,
    DEG180,
    DEG270,
    MANUAL,
    CLOCK_HOUR_SMOOTH,
    CLOCK_HOUR,
    @Env({KEnvType.WALLPAPER, KEnvType.LOCKSCREEN, KEnvType.WATCHFACE}) CLOCK_MINUTE_SMOOTH,
    CLOCK_MINUTE,
    @Env({KEnvType.WALLPAPER, KEnvType.LOCKSCREEN, KEnvType.WATCHFACE}) @OnRoot(true) CLOCK_SECOND_SMOOTH,
    @Env({KEnvType.WALLPAPER, KEnvType.LOCKSCREEN, KEnvType.WATCHFACE}) CLOCK_SECOND;

    /**
     * Applies the rotation to the given view (3D flip) or canvas
     *
     * @param canvas    the canvas to rotate
     * @param bounds    the view bounds.
     * @param ctx       the context
     * @param extraDegs extradegs
     */
    public void apply(Canvas canvas, View bounds, KContext ctx, float extraDegs) {
        // Returns before touching the view, so a NONE rotation leaves any scale or 3D rotation set
        // earlier on the view as it was.
        if (bounds == null || this == NONE) {
            return;
        }
        int width = bounds.getMeasuredWidth();
        int height = bounds.getMeasuredHeight();

        // An unmeasured view is skipped; width is also a divisor in distanceMod below.
        if (width == 0 || height == 0) {
            return;
        }

        if (isFlip()) {
            // Only the size of the tilt matters: 0 at 0° and 180°, 1 at 90° and 270°.
            final float angle = (float) Math.abs(Math.sin(Math.toRadians(extraDegs)));
            final float dp = DisplayUtils.getDensity(ctx.getContext()) * 1280;
            // Camera distance scales with the view's share of the root width, so a view half the
            // root width gets half the distance.
            final float distanceMod = ctx.getRenderState().getWidth() / width;
            final float distance = dp / distanceMod;
            // Shrinks the view as it turns edge-on, floored at 0.1. Example: density 2 and a view
            // as wide as the root give distance 2560; at 90° a 1000 px view gets 1 - 1200/2560 ≈
            // 0.53.
            final float scale = Math.max(0.1f, 1.0f - (angle * (Math.max(width, height) * 1.2f / distance)));

            bounds.setCameraDistance(distance);
            bounds.setPivotX(width / 2f);
            bounds.setPivotY(height / 2f);
            bounds.setScaleX(scale);
            bounds.setScaleY(scale);
            bounds.setRotationX(this == FLIP_X ? extraDegs : 0);
            bounds.setRotationY(this == FLIP_Y ? extraDegs : 0);
        } else if (canvas != null) {
            // Clears scale and 3D rotation left on the view by a flip mode before drawing a 2D
            // rotation.
            bounds.setScaleX(1);
            bounds.setScaleY(1);
            bounds.setRotationX(0);
            bounds.setRotationY(0);

            final float rotation = getRotation(ctx, extraDegs);
            if (rotation != 0) {
                canvas.rotate(rotation, width / 2f, height / 2f);
            }
        }
    }

    /**
     * Returns the needed flags to evaluate this rotation
     *
     * @param flags the ContentFlags
     */
    public void getFlags(ContentFlags flags, FeatureFlags featureFlags) {
        // Each mode adds the same flag that needsUpdate checks for it, so both must change
        // together when a clock mode is added.
        if (this == CLOCK_SECOND || this == CLOCK_SECOND_SMOOTH || this == CLOCK_MINUTE_SMOOTH) {
            flags.addFlags(ContentFlags.FLAG_TICK_SECOND);
        } else if (this == CLOCK_MINUTE || this == CLOCK_HOUR_SMOOTH) {
            flags.addFlags(ContentFlags.FLAG_TICK_MINUTE);
        } else if (this == CLOCK_HOUR) {
            flags.addFlags(ContentFlags.FLAG_TICK_HOUR);
        }
        if (isClockRotation()) {
            featureFlags.addFeature(64);
        }
    }

    /**
     * Returns the rotation degrees
     */
    public float getRotation(KContext ctx, float extraDegs) {
        // Flip modes report 0 because apply turns them through the view's 3D rotation, not the
        // canvas.
        if (this == NONE || isFlip()) {
            return 0;
        } else if (this == MANUAL) {
            return extraDegs;
        } else if (this == DEG90) {
            return 90;
        } else if (this == DEG180) {
            return 180;
        } else if (this == DEG270) {
            return 270;
        } else if (isClockRotation()) {
            DateTime dateTime = ctx.getTime();
            float rot;
            if (this == CLOCK_SECOND_SMOOTH) {
                // Reads the system clock instead of ctx.getTime(), so the angle changes on
                // every call. 0.006° per ms makes 60000 ms one turn, e.g. 15000 ms gives 90°.
                long millisOfMinute = System.currentTimeMillis() % 60000;
                rot = (millisOfMinute * 0.006f);
            } else if (this == CLOCK_SECOND) {
                // 6° per second: 30 s gives 180°.
                rot = (dateTime.getSecondOfMinute() * 6f);
            } else if (this == CLOCK_MINUTE_SMOOTH) {
                long millisOfDay = dateTime.millisOfDay().get();
                // 0.0001° per ms makes one hour one turn: 15 min (900000 ms) gives 90°.
                rot = (millisOfDay % 3600000) * 0.0001f;
            } else if (this == CLOCK_MINUTE) {
                rot = (dateTime.getMinuteOfHour() * 6f);
            } else if (this == CLOCK_HOUR_SMOOTH) {
                long millisOfDay = dateTime.millisOfDay().get();
                // One turn per 12 hours: 3 h (10800000 ms) gives 90°, and the afternoon repeats
                // the morning.
                rot = (millisOfDay % 43200000) * (1f / 120000f);
            } else if (this == CLOCK_HOUR) {
                // 30° per hour of day, not wrapped: hour 15 gives 450°, which draws the same as
                // 90°.
                rot = dateTime.getHourOfDay() * 30f;
            } else {
                rot = 0;
            }
            // extraDegs is an offset added to every clock angle.
            rot += extraDegs;
            return rot;
        }
        return 0;
    }

    /**
     * Returns if this rotation mode has offset
     */
    public boolean hasOffset() {
        // True for the modes whose angle uses extraDegs; NONE, DEG90, DEG180 and DEG270 ignore it.
        return (this == MANUAL || this == CLOCK_HOUR_SMOOTH || this == CLOCK_MINUTE_SMOOTH
                || this == CLOCK_SECOND_SMOOTH || this == CLOCK_HOUR || this == CLOCK_MINUTE
                || this == CLOCK_SECOND || isFlip());
    }

    /**
     * Returns true if this rotation is in 2D rotation
     */
    public boolean is2DRotation() {
        return this != NONE && !isFlip();
    }

    /**
     * Returns true if this mode turns nothing in 2D (NONE and the 3D flips), so there is no
     * rotated bounds to work out
     */
    public boolean isFixed() {
        return !is2DRotation();
    }

    /**
     * Returns true if this rotation is animated
     */
    public boolean isAnimated() {
        // Only the smooth second hand is animated, since its angle comes from the live clock.
        return (this == CLOCK_SECOND_SMOOTH);
    }

    /**
     * Returns true if this rotation is clock rotation
     */
    public boolean isClockRotation() {
        return (this == CLOCK_HOUR_SMOOTH || this == CLOCK_MINUTE_SMOOTH
                || this == CLOCK_SECOND_SMOOTH || this == CLOCK_HOUR || this == CLOCK_MINUTE
                || this == CLOCK_SECOND);
    }

    /**
     * This rotation request 3D transformations
     */
    public boolean isFlip() {
        return this == FLIP_X || this == FLIP_Y;
    }

    /* (non-Javadoc)
     * @see org.lansaza.lib.serialization.Labeled#label(android.content.Context)
     */
    @Override
    public String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, this);
    }

    /**
     * Returns true if this mode needs update
     */
    public boolean needsUpdate(ContentFlags col) {
        // Mirrors the flags added in getFlags; MANUAL, fixed and flip modes never need a time
        // update.
        switch (this) {
            case CLOCK_HOUR:
                return col.hasFlags(ContentFlags.FLAG_TICK_HOUR);
            case CLOCK_HOUR_SMOOTH:
            case CLOCK_MINUTE:
                return col.hasFlags(ContentFlags.FLAG_TICK_MINUTE);
            case CLOCK_SECOND_SMOOTH:
            case CLOCK_SECOND:
            case CLOCK_MINUTE_SMOOTH:
                return col.hasFlags(ContentFlags.FLAG_TICK_SECOND);
        }
        return false;
    }
}
