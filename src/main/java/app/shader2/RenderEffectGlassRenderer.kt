/*
 * Renders glass-effect bitmaps through HardwareBitmapRenderer, taking the same parameters as
 * GlassEffectRenderer but drawing differently. Each draw callback records the source bitmap into
 * the RenderNode and attaches the RuntimeShader as that node's RenderEffect. The shader's content
 * input is therefore the node's own rendered output instead of a BitmapShader. renderGlass takes
 * its shader from ShaderDef, while renderGlassWithBackground uses an inline shader that masks by
 * the shape's alpha and refracts a separate background bitmap. The effect is applied when
 * HardwareRenderer draws the node, after the callback has returned.
 */
package app.shader2

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Color
import android.graphics.RenderEffect
import android.graphics.RenderNode
import android.graphics.RuntimeShader
import android.graphics.Shader
import android.os.Build
import androidx.annotation.RequiresApi
import org.lansaza.lib.options.ShaderDef
import org.lansaza.lib.options.ShaderSources

/**
 * Requires API 33, where RuntimeShader and runtime-shader RenderEffects are available.
 */
@RequiresApi(Build.VERSION_CODES.TIRAMISU)
object RenderEffectGlassRenderer {

    /**
     * The defaults leave param2 at 1, param3 at 0 and the colours at black and white. The output
     * has the input's size.
     */
    fun renderGlass(
        input: Bitmap, shaderDef: ShaderDef, intensity: Float,
        param1: Float, param2: Float = 1.0f, param3: Float = 0.0f,
        color1: Int = Color.BLACK, color2: Int = Color.WHITE
    ): Bitmap {
        return HardwareBitmapRenderer.renderToBitmap(
            width = input.width, height = input.height,
            draw = { renderNode ->
                drawGlass(input, shaderDef, intensity, param1, param2, param3, color1, color2, renderNode)
            }
        )
    }

    /**
     * Records the bitmap first, then attaches the effect. The effect is a property of the node,
     * not part of the recording, so it filters whatever the node draws.
     */
    private fun drawGlass(
        bitmap: Bitmap, def: ShaderDef, intensity: Float,
        param1: Float, param2: Float, param3: Float, color1: Int, color2: Int,
        renderNode: RenderNode
    ) {
        // Render bitmap → RenderNode
        renderNode.beginRecording().apply {
            // A null paint draws the bitmap unmodified at the origin. With no backdrop fill,
            // pixels the bitmap leaves transparent stay transparent before the effect runs.
            drawBitmap(bitmap, 0f, 0f, null)
        }.let { renderNode.endRecording() }

        val shaderSrc = ShaderSources.getShaderSource(def)
        // A new shader is built per call, just as in the Paint-based renderer.
        val runtimeShader = RuntimeShader(shaderSrc)
        // The uniforms get the bitmap size, which matches the node bounds set by
        // renderToHardwareBuffer.
        runtimeShader.setUniforms(def, intensity, param1, param2, param3, color1, color2, bitmap.width, bitmap.height)

        // Apply shader as the RenderNode's render effect
        val effect = RenderEffect.createRuntimeShaderEffect(runtimeShader, "content")
        // createRuntimeShaderEffect binds the node's output to the uniform shader named content,
        // so the ShaderDef source must declare that name. No setInputShader call is made for it.
        renderNode.setRenderEffect(effect)
    }

    fun renderGlassWithBackground(
        shape: Bitmap, background: Bitmap,
        intensity: Float, param1: Float, param2: Float, color1: Int
    ): Bitmap {
        // The output size follows the shape. The background is sampled by pixel coordinate, so its
        // size may differ.
        return HardwareBitmapRenderer.renderToBitmap(
            width = shape.width, height = shape.height,
            draw = { renderNode ->
                drawGlassWithBackground(shape, background, intensity, param1, param2, color1, renderNode)
            }
        )
    }

    /**
     * Only the background is bound explicitly here; the shape reaches the shader as content
     * through the RenderEffect.
     */
    private fun drawGlassWithBackground(
        shape: Bitmap, background: Bitmap,
        intensity: Float, param1: Float, param2: Float, color1: Int,
        renderNode: RenderNode
    ) {
        // Render shape bitmap → RenderNode
        renderNode.beginRecording().apply {
            // The shape becomes the node's content, and the shader reads its alpha as the mask.
            // Pixels below 0.01 alpha come out transparent.
            drawBitmap(shape, 0f, 0f, null)
        }.let { renderNode.endRecording() }

        // AGSL source for RenderEffect; "content" is the RenderNode's own output
        val glassAGSL = """
        uniform shader content;
        uniform shader background;
        uniform float2 resolution;
        uniform float coordScale;
        uniform float intensity;
        uniform float param1;
        uniform float param2;
        uniform float color1r;
        uniform float color1g;
        uniform float color1b;
        uniform float color1a;
        // Background coordinate transform (view-pixels → bitmap-pixels)
        uniform float2 bgScale;
        uniform float2 bgOffset;
        // Background bitmap dimensions (for computing wallpaper-space UV)
        uniform float2 bgResolution;
        float hash(float2 p) {
            return fract(sin(dot(p, float2(12.9898, 78.233))) * 43758.5453);
        }
        float2 toBgCoord(float2 c) {
            return c * bgScale + bgOffset;
        }
        float lum(float4 c) {
            return dot(c.rgb / (c.a + 0.001), float3(0.2126, 0.7152, 0.0722));
        }
        float4 main(float2 coord) {
            coord /= coordScale;
            float shape = content.eval(coord * coordScale).a;
            if (shape < 0.01) return float4(0.0);
            float2 uv = coord / resolution;
            // Sobel gradient on blurred background for refraction direction.
            // Works identically in AGSL and GLSL — no shape alpha needed.
            // Large sample distance (8px) to get meaningful gradient on blurred content.
            float texel = 8.0;
            float lumL = lum(background.eval(toBgCoord(coord + float2(-texel, 0.0))));
            float lumR = lum(background.eval(toBgCoord(coord + float2( texel, 0.0))));
            float lumU = lum(background.eval(toBgCoord(coord + float2(0.0, -texel))));
            float lumD = lum(background.eval(toBgCoord(coord + float2(0.0,  texel))));
            float2 normal = float2(lumR - lumL, lumD - lumU);
            // Refraction — displace UV by surface normal
            float refractionStrength = param1 * 40.0;
            float2 refractedCoord = coord + normal * refractionStrength;
            refractedCoord = clamp(refractedCoord, float2(0.0), resolution);
            // Sample blurred background
            float4 bg = background.eval(toBgCoord(refractedCoord));
            float3 rgb = bg.rgb / (bg.a + 0.001);
            // Saturation boost
            float l = dot(rgb, float3(0.2126, 0.7152, 0.0722));
            rgb = mix(float3(l), rgb, 1.4);
            // Glass tint (screen blend)
            float3 tint = float3(color1r, color1g, color1b);
            float3 screenBlend = 1.0 - (1.0 - rgb) * (1.0 - tint);
            rgb = mix(rgb, screenBlend, color1a * 0.5);
            // Glass sheen: specular gradient from top-left, in wallpaper UV space
            // so it matches between AGSL (PaintView) and GLSL (viewport) paths
            float2 wpUV = toBgCoord(coord) / bgResolution;
            float sheen = pow(max((1.0 - wpUV.y) * 0.55 + (1.0 - wpUV.x) * 0.45, 0.0), 3.0);
            rgb += sheen * param2 * 0.5;
            // Frosted noise
            float noise = hash(coord) - 0.5;
            rgb += noise * 0.03;
            // Apply dim via intensity
            rgb *= intensity;
            rgb = clamp(rgb, 0.0, 1.0);
            return float4(rgb * shape, shape);
        }
    """
        // The source text matches GlassEffectRenderer's inline shader, so editing only one makes
        // the two renderers produce different results.
        val runtimeShader = RuntimeShader(glassAGSL)
        // CLAMP repeats the background's edge pixels for the 8 px luminance taps and refracted
        // samples that fall outside it.
        runtimeShader.setInputShader("background", BitmapShader(
            background, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP))
        // Identity transform: shape pixel (x, y) reads background pixel (x, y), aligning both at
        // the top-left.
        runtimeShader.setFloatUniform("bgScale", 1f, 1f)
        runtimeShader.setFloatUniform("bgOffset", 0f, 0f)
        // Divides the sheen position, so the sheen runs from 1 at the background's top-left to 0
        // at its bottom-right.
        runtimeShader.setFloatUniform("bgResolution", floatArrayOf(
            background.width.toFloat(), background.height.toFloat()))
        // At 1, content.eval(coord * coordScale) reads the node output at the very pixel being
        // computed.
        runtimeShader.setFloatUniform("coordScale", 1f)
        // Clamp bound for refracted coordinates, which keeps samples within the shape's width and
        // height.
        runtimeShader.setFloatUniform("resolution",
            floatArrayOf(shape.width.toFloat(), shape.height.toFloat()))
        // intensity scales the final colour, param1 the refraction (40 px per unit of luminance
        // difference) and param2 the sheen (up to param2 × 0.5).
        runtimeShader.setFloatUniform("intensity", intensity)
        runtimeShader.setFloatUniform("param1", param1)
        runtimeShader.setFloatUniform("param2", param2)
        // Entries 0 to 3 feed the r, g, b and a tint uniforms. Alpha weights the screen blend by a
        // × 0.5.
        val c1 = color1.toFloatArray()
        runtimeShader.setFloatUniform("color1r", c1[0])
        runtimeShader.setFloatUniform("color1g", c1[1])
        runtimeShader.setFloatUniform("color1b", c1[2])
        runtimeShader.setFloatUniform("color1a", c1[3])

        // Apply shader as the RenderNode's render effect
        val effect = android.graphics.RenderEffect.createRuntimeShaderEffect(
            runtimeShader, "content")
        // Replaces any effect the node had, so the glass shader alone filters the recorded shape.
        renderNode.setRenderEffect(effect)
    }
}
