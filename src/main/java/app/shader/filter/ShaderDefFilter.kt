/*
 * Maps a shader definition to the engine's Filter. Most definitions map to the filter of the same
 * name. Any definition not listed yields Filter.NONE.
 */
package app.shader.filter

import org.lansaza.glengine.options.Filter
import org.lansaza.lib.options.ShaderDef

internal fun ShaderDef.toFilter(): Filter {
    // Because of the else branch, a ShaderDef added later still compiles but maps to Filter.NONE
    // until it is listed here.
    return when (this) {
        ShaderDef.VIGNETTE -> Filter.VIGNETTE
        // Two definitions collapse into one filter, so a SCANLINE filter cannot be traced back to
        // a single definition.
        ShaderDef.SCANLINE, ShaderDef.SCANLINE_FADE -> Filter.SCANLINE
        ShaderDef.PIXELATE -> Filter.PIXELATE
        ShaderDef.DUOTONE -> Filter.DUOTONE
        ShaderDef.CRT_CURVATURE -> Filter.CRT_CURVATURE
        ShaderDef.HALFTONE -> Filter.HALFTONE
        ShaderDef.HEAT_HAZE -> Filter.HEAT_HAZE
        ShaderDef.FILM_GRAIN -> Filter.FILM_GRAIN
        ShaderDef.VHS_GLITCH -> Filter.VHS_GLITCH
        ShaderDef.CHROMATIC_ABERRATION -> Filter.CHROMATIC_ABERRATION
        ShaderDef.EDGE_GLOW -> Filter.EDGE_GLOW
        ShaderDef.THERMAL -> Filter.THERMAL
        ShaderDef.EMBOSS -> Filter.EMBOSS
        ShaderDef.FROSTED_GLASS -> Filter.FROSTED_GLASS
        ShaderDef.RIPPLE -> Filter.RIPPLE
        else -> Filter.NONE
    }
}
