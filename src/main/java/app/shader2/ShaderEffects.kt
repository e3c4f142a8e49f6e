package app.shader2

import android.graphics.RenderEffect
import android.graphics.RuntimeShader
import android.os.Build
import androidx.annotation.RequiresApi
import org.lansaza.lib.options.ShaderDef
import org.lansaza.lib.options.ShaderSources

/**
 * Utility for creating [RenderEffect] objects from custom [RuntimeShader]
 * programs. These can be applied to any View's render effect.
 */
@RequiresApi(Build.VERSION_CODES.TIRAMISU)
object ShaderEffects {

    /**
     * Creates a [RenderEffect] that applies the given [RuntimeShader]
     * to the input content.
     */
    @JvmStatic
    fun createShaderEffect(shader: RuntimeShader): RenderEffect {
        // The shader must declare a shader uniform named "content" to receive the input being
        // drawn.
        return RenderEffect.createRuntimeShaderEffect(shader, "content")
    }

    /**
     * Creates a shader from the built-in [ShaderDef] with the given
     * [intensity], [param], [scroll], and color values.
     */
    @JvmStatic
    fun createShader(
        shaderDef: ShaderDef,
        intensity: Float,
        param: Float,
        param2: Float,
        scroll: Float,
        color1: Int,
        color2: Int,
        width: Int,
        height: Int
    ): RuntimeShader {
        // Each call builds a new shader. Nothing is cached at this level.
        RenderWarmup.warmUp()
        val shaderSource = ShaderSources.getShaderSource(shaderDef)
        val shader = RuntimeShaderFactory.create(shaderSource)
        // Uniforms are set once here. Later changes go through setUniforms on the returned shader.
        shader.setUniforms(shaderDef, intensity, param, param2, scroll, color1, color2, width, height)
        return shader
    }

}
