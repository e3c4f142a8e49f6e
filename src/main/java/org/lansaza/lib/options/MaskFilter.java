/*
 * Masking choices for a layer, with predicates that tell which ones blur, mask against the
 * background or add a glass effect.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.KEnvType;
import org.lansaza.lib.annotation.Env;
import org.lansaza.lib.annotation.Experimental;
import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

public enum MaskFilter implements Labeled {
    NONE,
    @Env(KEnvType.WALLPAPER) BACKGROUND,
    BLURRED,
    CLIP_NEXT,
    CLIP_ALL,
    @Experimental LIQUID_GLASS;

    public boolean hasBlur() {
        return this == BLURRED || this == LIQUID_GLASS;
    }

    /**
     * BACKGROUND masks against the background without blur, and CLIP_NEXT and CLIP_ALL are masked
     * but are not background masks; LIQUID_GLASS is the only value for which all four predicates
     * hold.
     */
    public boolean isBgMask() {
        return this == BACKGROUND || this == BLURRED || this == LIQUID_GLASS;
    }

    public boolean isMasked() {
        return this != NONE;
    }

    public boolean hasGlass() {
        return this == LIQUID_GLASS;
    }

    @Override
    public String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, this);
    }
}
