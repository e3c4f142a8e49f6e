package org.lansaza.lib.options

/**
 * The shader effects and what each one reads, matching the uniforms its source in
 * [ShaderSources] uses. A label resource of 0 means the editor's generic parameter label.
 */
enum class ShaderDef(
    val hasColor: Boolean = false,
    val hasColor2: Boolean = false,
    val hasScroll: Boolean = false,
    val hasParam: Boolean = true,
    val hasParam2: Boolean = true,
    val hasBlurChain: Boolean = false,
    val param1LabelRes: Int = 0,
    val param2LabelRes: Int = 0,
) {
    NONE(hasParam = false, hasParam2 = false),
    VIGNETTE,
    SCANLINE(hasColor = true, hasScroll = true),
    SCANLINE_FADE(hasColor = true, hasScroll = true),
    CRT_CURVATURE(hasColor = true),
    RIPPLE(hasScroll = true),
    CHROMATIC_ABERRATION,
    // Its source blurs through the chain and leaves param2 unread.
    FROSTED_GLASS(hasColor = true, hasScroll = true, hasParam2 = false, hasBlurChain = true),
    HEAT_HAZE(hasScroll = true),
    FILM_GRAIN(hasColor = true, hasScroll = true),
    VHS_GLITCH(hasScroll = true),
    PIXELATE,
    DUOTONE(hasColor = true, hasColor2 = true),
    HALFTONE(hasColor = true, hasColor2 = true, hasScroll = true),
    EDGE_GLOW(hasColor = true, hasColor2 = true),
    THERMAL,
    EMBOSS(hasColor = true),
}
