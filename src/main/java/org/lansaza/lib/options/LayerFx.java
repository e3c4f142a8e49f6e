/*
 * Lists the effects a single layer can carry: NONE, a blurred drop shadow, four directional long
 * shadows and sixteen shader effects. Its predicates tell the rest of the program which settings
 * apply to each value (radius, distance, foreground and background colour) and whether it draws
 * before the layer's view. Shader values go through getShaderDef, so that one switch decides
 * isShader and the colour flags for all of them.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

/**
 * Visual effects that can be applied to individual layers.
 * Supports both traditional shadows and shader-based visual effects.
 */
public enum LayerFx implements Labeled {
    // Shadow effects
    NONE,
    DROP_SHADOW,
    LONG_SHADOW_BR,
    LONG_SHADOW_BL,
    LONG_SHADOW_TR,
    LONG_SHADOW_TL,

    // Shader-based visual effects
    VIGNETTE,
    SCANLINE,
    SCANLINE_FADE,
    PIXELATE,
    DUOTONE,
    CRT_CURVATURE,
    HALFTONE,
    HEAT_HAZE,
    FILM_GRAIN,
    VHS_GLITCH,
    CHROMATIC_ABERRATION,
    EDGE_GLOW,
    THERMAL,
    EMBOSS,
    FROSTED_GLASS,
    RIPPLE;

    /**
     * Every shadow kind draws before the view; shader values and NONE return false here.
     */
    public boolean drawsBeforeView() {
        return isLongShadow() || this == DROP_SHADOW;
    }

    /**
     * Returns false for every value, so no effect is drawn after the view.
     */
    public boolean drawsAfterView() {
        return false;
    }

    public boolean hasRadius() {
        return isBlurShadow();
    }

    public boolean hasDistance() {
        return isBlurShadow();
    }

    public boolean hasFgColor() {
        // Shader values take this flag from their ShaderDef; among the rest, every shadow has a
        // foreground colour and only NONE lacks one.
        return isShader() ? getShaderDef().getHasColor() : this != NONE;
    }

    public boolean hasBgColor() {
        // Outside the shaders only the long shadows use a second colour; the drop shadow has none.
        return isShader() ? getShaderDef().getHasColor2() : isLongShadow();
    }

    public boolean isShader() {
        return getShaderDef() != ShaderDef.NONE;
    }

    /**
     * A new shader value needs a case here, since any value that falls to default maps to
     * ShaderDef.NONE and is then treated as a non-shader by isShader and by the colour flags.
     */
    public ShaderDef getShaderDef() {
        switch (this) {
            case VIGNETTE: return ShaderDef.VIGNETTE;
            case SCANLINE: return ShaderDef.SCANLINE;
            case SCANLINE_FADE: return ShaderDef.SCANLINE_FADE;
            case PIXELATE: return ShaderDef.PIXELATE;
            case DUOTONE: return ShaderDef.DUOTONE;
            case CRT_CURVATURE: return ShaderDef.CRT_CURVATURE;
            case HALFTONE: return ShaderDef.HALFTONE;
            case HEAT_HAZE: return ShaderDef.HEAT_HAZE;
            case FILM_GRAIN: return ShaderDef.FILM_GRAIN;
            case VHS_GLITCH: return ShaderDef.VHS_GLITCH;
            case CHROMATIC_ABERRATION: return ShaderDef.CHROMATIC_ABERRATION;
            case EDGE_GLOW: return ShaderDef.EDGE_GLOW;
            case THERMAL: return ShaderDef.THERMAL;
            case EMBOSS: return ShaderDef.EMBOSS;
            case FROSTED_GLASS: return ShaderDef.FROSTED_GLASS;
            case RIPPLE: return ShaderDef.RIPPLE;
            default: return ShaderDef.NONE;
        }
    }

    public boolean isBlurShadow() {
        return this == DROP_SHADOW;
    }

    public boolean isLongShadow() {
        return this == LONG_SHADOW_BR
                || this == LONG_SHADOW_BL
                || this == LONG_SHADOW_TR
                || this == LONG_SHADOW_TL;
    }

    public boolean isLongShadowTop() {
        return this == LONG_SHADOW_TL || this == LONG_SHADOW_TR;
    }

    public boolean isLongShadowLeft() {
        return this == LONG_SHADOW_BL || this == LONG_SHADOW_TL;
    }

    @Override
    public String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, this);
    }
}
