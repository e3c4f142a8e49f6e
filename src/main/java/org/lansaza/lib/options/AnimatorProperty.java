package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

/**
 * What one keyframe of an advanced animation drives, with the value it has when no keyframe sets
 * it: moves in pixels, scales and alpha in percent, rotation in degrees, shader strength in
 * percent.
 */
public enum AnimatorProperty implements Labeled {
    MOVE_X(0f),
    MOVE_Y(0f),
    SCALE_X(100f),
    SCALE_Y(100f),
    ROTATE(0f),
    ALPHA(100f),
    SHADER(0f);

    private final float neutral;

    AnimatorProperty(float neutral) {
        this.neutral = neutral;
    }

    public float getNeutralValue() {
        return neutral;
    }

    @Override
    public String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, this);
    }

    public String getLabel(Context context) {
        return label(context);
    }
}
