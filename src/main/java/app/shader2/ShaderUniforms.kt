package app.shader2

import android.graphics.RuntimeShader
import android.os.Build
import androidx.annotation.RequiresApi
import org.lansaza.lib.options.ShaderDef

/**
 * Sets all standard uniforms on a [RuntimeShader] based on the given
 * [shaderDef] metadata and current parameter values.
 *
 * @param coordScale scale factor from view coordinates to the shader's
 *   coordinate space. Defaults to 1.0f.
 */
@RequiresApi(Build.VERSION_CODES.TIRAMISU)
@JvmOverloads
fun RuntimeShader.setUniforms(
    shaderDef: ShaderDef,
    intensity: Float,
    param: Float,
    param2: Float,
    scroll: Float,
    color1: Int,
    color2: Int,
    width: Int,
    height: Int,
    coordScale: Float = 1f
) {
    // coordScale, intensity and resolution are always set. Others are set only when the definition
    // declares them, since RuntimeShader throws for a uniform the shader lacks.
    setFloatUniform("coordScale", coordScale)
    setFloatUniform("intensity", intensity)
    if (shaderDef.hasParam) {
        setFloatUniform("param1", param)
    }
    if (shaderDef.hasParam2) {
        setFloatUniform("param2", param2)
    }
    // Pass resolution in physical pixel space
    setFloatUniform("resolution", floatArrayOf(width.toFloat(), height.toFloat()))
    if (shaderDef.hasScroll) {
        setFloatUniform("scroll", scroll)
    }
    if (shaderDef.hasColor) {
        // ARGB keeps alpha in bits 24-31, red 16, green 8, blue 0. For example, 0xFF336699 with
        // shift 16 gives 0x33 = 51, i.e. 0.2.
        setFloatUniform("color1r", color1.channelValue(16))
        setFloatUniform("color1g", color1.channelValue(8))
        setFloatUniform("color1b", color1.channelValue(0))
        setFloatUniform("color1a", color1.channelValue(24))
    }
    if (shaderDef.hasColor2) {
        setFloatUniform("color2r", color2.channelValue(16))
        setFloatUniform("color2g", color2.channelValue(8))
        setFloatUniform("color2b", color2.channelValue(0))
        setFloatUniform("color2a", color2.channelValue(24))
    }
}

/** Extracts a channel in 0-1 range from an ARGB int. */
private fun Int.channelValue(shift: Int): Float = ((this shr shift) and 0xFF) / 255f

/** Converts an ARGB int to a FloatArray of [r, g, b, a] in 0-1 range. */
fun Int.toFloatArray(): FloatArray = floatArrayOf(
    channelValue(16), channelValue(8), channelValue(0), channelValue(24)
)
