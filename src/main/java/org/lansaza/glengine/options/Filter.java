package org.lansaza.glengine.options;

/**
 * The GL shader a sprite is drawn with: ShaderManager keeps one program per value, shader defs map
 * to these through ShaderDefFilter.
 */
public enum Filter {
    NONE,
    MASK,
    COLOR,
    OVAL,
    RECT,
    PIXELATE,
    DUOTONE,
    CRT_CURVATURE,
    HALFTONE,
    HEAT_HAZE,
    VHS_GLITCH,
    CHROMATIC_ABERRATION,
    EDGE_GLOW,
    VIGNETTE,
    THERMAL,
    SCANLINE,
    FILM_GRAIN,
    FROSTED_GLASS,
    EMBOSS,
    RIPPLE,
    LIQUID_GLASS
}
