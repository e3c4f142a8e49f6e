/*
 * Converts a library ShaderDef into the rendering engine's Filter through an extension function,
 * so a chosen shader can be passed straight to the engine.
 */
package app.shader

import org.lansaza.glengine.options.Filter
import org.lansaza.lib.options.ShaderDef

fun ShaderDef.toFilter(): Filter = when (this) {
    ShaderDef.VIGNETTE -> Filter.VIGNETTE
    ShaderDef.SCANLINE -> Filter.SCANLINE
    // Both scanline variants map to Filter.SCANLINE, so the fade variant cannot be told apart
    // after conversion.
    ShaderDef.SCANLINE_FADE -> Filter.SCANLINE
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
    else -> Filter.NONE   // any other shader maps to no filter
}
