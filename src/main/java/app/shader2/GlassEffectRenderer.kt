/*
 * Produces glass-styled bitmaps on the GPU with AGSL runtime shaders. Both public methods pass
 * HardwareBitmapRenderer.renderToBitmap a draw callback sized to the input. That callback records
 * one full-size rectangle, painted with a RuntimeShader, into the RenderNode it is given. The
 * renderer then rasterizes the node and returns a software ARGB_8888 copy. renderGlass runs a
 * shader chosen through ShaderDef with the input bitmap bound as content, while
 * renderGlassWithBackground runs the inline shader below, which masks by the shape bitmap's alpha
 * and refracts a second background bitmap inside it. A new RuntimeShader is built on every call;
 * nothing is reused between renders.
 */
package app.shader2

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RenderNode
import android.graphics.RuntimeShader
import android.graphics.Shader
import android.os.Build
import androidx.annotation.RequiresApi
import org.lansaza.lib.options.ShaderDef
import org.lansaza.lib.options.ShaderSources

/**
 * Renderizador especializado para efeitos de vidro usando RuntimeShader
 */
@RequiresApi(Build.VERSION_CODES.TIRAMISU)
object GlassEffectRenderer {

    /**
     * Renderizar textura de vidro com RuntimeShader
     */
    fun renderGlass(
        input: Bitmap,
        shaderDef: ShaderDef,
        intensity: Float,
        param1: Float,
        param2: Float = 1.0f,
        param3: Float = 0.0f,
        color1: Int = Color.BLACK,
        color2: Int = Color.WHITE
    ): Bitmap {
        // The lambda runs later, inside renderToHardwareBuffer, against a RenderNode already
        // positioned at 0, 0, width, height.
        return HardwareBitmapRenderer.renderToBitmap(
            width = input.width,
            height = input.height,
            draw = { renderNode ->
                drawGlass(shaderDef, intensity, param1, param2, param3, color1, color2, input, renderNode)
            }
        )
    }

    /**
     * Only records into renderNode: look up the source, set uniforms, bind the input, then one
     * recording pass. The recording must be closed by endRecording before HardwareRenderer can
     * draw the node.
     */
    private fun drawGlass(
        def: ShaderDef,
        intensity: Float,
        param1: Float,
        param2: Float,
        param3: Float,
        color1: Int,
        color2: Int,
        bitmap: Bitmap,
        renderNode: RenderNode
    ) {
        val shaderSrc = ShaderSources.getShaderSource(def)
        // Built per call from the ShaderDef's source text, so the uniforms set next must match
        // what that source declares.
        val runtimeShader = RuntimeShader(shaderSrc)

        // Setup uniforms
        runtimeShader.setUniforms(def, intensity, param1, param2, param3, color1, color2, bitmap.width, bitmap.height)

        // Set bitmap as shader input
        val shader = BitmapShader(bitmap, Shader.TileMode.DECAL, Shader.TileMode.DECAL)
        // The shader source must declare a uniform shader named content. DECAL makes samples
        // outside the bitmap read as transparent instead of repeating edge pixels.
        runtimeShader.setInputShader("content", shader)

        // Render
        val canvas = renderNode.beginRecording()
        // The opaque black backdrop shows through wherever the shader output is translucent, so
        // such pixels come out darkened instead of transparent.
        canvas.drawColor(Color.BLACK)

        // Draw with shader effect
        val width = bitmap.width.toFloat()
        val height = bitmap.height.toFloat()
        val paint = Paint().apply { setShader(runtimeShader) }
        // The rectangle covers exactly the bitmap's pixel area, so the shader's main runs once per
        // output pixel with coord in bitmap pixels.
        canvas.drawRect(0f, 0f, width, height, paint)

        // Ends the display list that renderToHardwareBuffer then installs as the renderer's
        // content root.
        renderNode.endRecording()
    }

    /**
     * Renders the glass effect inside [shape], refracting the [background] bitmap
     * sampled with an identity coordinate transform.
     */
    fun renderGlassWithBackground(
        shape: Bitmap,
        background: Bitmap,
        intensity: Float,
        param1: Float,
        param2: Float,
        color1: Int
    ): Bitmap {
        // The output size follows the shape bitmap. The background may be any size, because it is
        // sampled by pixel coordinate with edge clamping.
        return HardwareBitmapRenderer.renderToBitmap(
            width = shape.width,
            height = shape.height,
            draw = { renderNode ->
                drawGlassWithBackground(shape, background, intensity, param1, param2, color1, renderNode)
            }
        )
    }

    /**
     * Pixels whose shape alpha is below 0.01 return transparent. Elsewhere, background luminance
     * differences 8 px left/right and up/down form a normal, and the sample point shifts by normal
     * × param1 × 40, clamped to the shape's size. For example, lumR − lumL = 0.1 with param1 = 0.5
     * shifts x by 2 px. The sampled colour is unpremultiplied, pushed 1.4× away from grey and
     * screen-blended with color1. It then gets a top-left sheen and ±0.015 noise, is scaled by
     * intensity and clamped, and is finally premultiplied by the shape alpha.
     */
    private fun drawGlassWithBackground(
        shape: Bitmap,
        background: Bitmap,
        intensity: Float,
        param1: Float,
        param2: Float,
        color1: Int,
        renderNode: RenderNode
    ) {
        // Glass shader that refracts the blurred wallpaper inside the shape.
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

        // Every uniform name set below must match a declaration in glassAGSL exactly.
        val runtimeShader = RuntimeShader(glassAGSL)

        // Content = shape bitmap
        val shader = BitmapShader(shape, Shader.TileMode.DECAL, Shader.TileMode.DECAL)
        // Only the shape's alpha is read, as a mask. DECAL gives alpha 0 outside the bitmap, which
        // the 0.01 cutoff turns into transparent output.
        runtimeShader.setInputShader("content", shader)

        // Background = blurred wallpaper with identity transform (pass through full texture)
        val bgShader = BitmapShader(background, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // CLAMP repeats edge pixels, so the 8 px luminance taps and refracted samples that land
        // past the background's edges still read a colour.
        runtimeShader.setInputShader("background", bgShader)
        // With scale 1 and offset 0, toBgCoord is the identity: shape pixel (x, y) reads
        // background pixel (x, y), so a larger background contributes only its top-left region,
        // plus the 8 px taps beyond it.
        runtimeShader.setFloatUniform("bgScale", 1f, 1f)
        runtimeShader.setFloatUniform("bgOffset", 0f, 0f)
        // With the identity transform, the sheen is ((1 − y/h)·0.55 + (1 − x/w)·0.45)³ over the
        // background size: 1 at the top-left corner, 0.125 at the centre, 0 at the bottom-right.
        // Past the background's extent, max(…, 0) keeps it at 0.
        runtimeShader.setFloatUniform("bgResolution", floatArrayOf(
            background.width.toFloat(), background.height.toFloat()))

        // No coordinate scaling needed — bitmap coords = shader coords
        runtimeShader.setFloatUniform("coordScale", 1f)
        // Serves as the clamp bound for refracted coordinates, so refraction never samples beyond
        // the shape's own width and height.
        runtimeShader.setFloatUniform("resolution", floatArrayOf(shape.width.toFloat(), shape.height.toFloat()))
        // Multiplies the final colour before clamping: 0.5 halves each channel, and 0 gives black
        // inside the shape while its alpha is kept.
        runtimeShader.setFloatUniform("intensity", intensity)
        // Refraction gain of 40 px per unit of luminance difference per unit of param1; 0 disables
        // refraction.
        runtimeShader.setFloatUniform("param1", param1)
        // Sheen gain; at the top-left corner it adds param2 × 0.5 to each channel.
        runtimeShader.setFloatUniform("param2", param2)
        // color1 for tint
        val c1 = color1.toFloatArray()
        // Array entries 0 to 3 feed the r, g, b and a tint uniforms. The a entry weights the
        // screen blend by a × 0.5, so a tint of alpha 1 moves the colour halfway toward the
        // screen-blended result.
        runtimeShader.setFloatUniform("color1r", c1[0])
        runtimeShader.setFloatUniform("color1g", c1[1])
        runtimeShader.setFloatUniform("color1b", c1[2])
        runtimeShader.setFloatUniform("color1a", c1[3])

        val canvas = renderNode.beginRecording()
        // Unlike drawGlass's black fill, this leaves the backdrop transparent, so pixels the
        // shader returns as float4(0) stay fully transparent.
        canvas.drawColor(Color.TRANSPARENT)

        val paint = Paint().apply { setShader(runtimeShader) }
        // One shader evaluation per shape pixel, since the rectangle matches the shape bitmap's
        // size.
        canvas.drawRect(0f, 0f, shape.width.toFloat(), shape.height.toFloat(), paint)

        // Must run before the callback returns, because renderToHardwareBuffer draws the node
        // straight after.
        renderNode.endRecording()
    }
}
