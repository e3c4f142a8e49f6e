/*
 * Keeps the settings of one fullscreen shader effect and turns them into a RenderEffect on a View.
 * Numeric setters clamp to 0..1 and mark the state dirty, while changing shaderDef clears
 * appliedDef so the next update builds a fresh shader. update either rebuilds the shader or pushes
 * new uniforms into it, reapplying the effect only when needed. clear removes the effect and drops
 * the shader and overlay node.
 */
package app.shader2

import android.graphics.Color
import android.graphics.RenderEffect
import android.graphics.RenderNode
import android.graphics.RuntimeShader
import android.graphics.Shader
import android.os.Build
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.RequiresApi
import org.lansaza.lib.AppLogger
import org.lansaza.lib.options.ShaderDef
import org.lansaza.lib.utils.DisplayUtils

/**
 * Manages fullscreen shader overlay effects via [RenderEffect].
 */
@RequiresApi(Build.VERSION_CODES.TIRAMISU)
class ShaderOverlayController {

    private val TAG = AppLogger.tagFor(ShaderOverlayController::class.java)

    /**
     * Assigning an equal def is ignored, so it does not force a rebuild.
     */
    var shaderDef: ShaderDef = ShaderDef.NONE
        set(value) {
            if (value != field) {
                field = value
                appliedDef = null
            }
        }

    /**
     * For example, 1.5 is stored as 1.0 and -0.2 as 0.0. Every assignment marks dirty, even when
     * the value is unchanged.
     */
    var intensity: Float = 1f
        set(value) {
            field = value.coerceIn(0f, 1f)
            dirty = true
        }

    var param1: Float = 0f
        set(value) {
            field = value.coerceIn(0f, 1f)
            dirty = true
        }

    var param2: Float = 0f
        set(value) {
            field = value.coerceIn(0f, 1f)
            dirty = true
        }

    @ColorInt
    var color1: Int = Color.BLACK
        set(value) {
            field = value
            dirty = true
        }

    @ColorInt
    var color2: Int = Color.WHITE
        set(value) {
            field = value
            dirty = true
        }

    private var shader: RuntimeShader? = null
    /**
     * Holds the def the current shader was built for. Null means the next update must build a new
     * shader.
     */
    private var appliedDef: ShaderDef? = null
    private var effectApplied = false
    /**
     * Set by any parameter or color setter. It means the effect on the view is stale.
     */
    private var dirty = false
    private var overlayNode: RenderNode? = null
    private var overlayWidth: Int = 0
    private var overlayHeight: Int = 0

    /**
     * Does nothing until the view has a positive size. Any exception is logged and the effect is
     * cleared rather than rethrown.
     */
    fun update(view: View) {
        try {
            val w = view.width
            val h = view.height
            if (w <= 0 || h <= 0) return

            if (shaderDef == ShaderDef.NONE) {
                clear(view)
                return
            }

            // The screen size in pixels becomes the shader resolution. When it is unknown, the
            // view size is used instead, which gives coordScale 1.
            val display = DisplayUtils.fetchScreenSize(view.context)
            var physW = display.x
            var physH = display.y
            if (physW <= 0 || physH <= 0) {
                physW = w
                physH = h
            }
            // For example, a 540 px wide view on a 1080 px wide screen gives coordScale 0.5.
            val coordScale = w.toFloat() / physW.toFloat()

            // A new or changed def builds and applies a shader, then returns without the uniform
            // refresh below.
            if (appliedDef != shaderDef) {
                shader = ShaderEffects.createShader(
                    shaderDef, param1, param2, intensity, 0f, color1, color2, physW, physH
                )
                shader!!.setFloatUniform("coordScale", coordScale)
                appliedDef = shaderDef
                applyEffect(view)
                effectApplied = true
                dirty = false
                return
            }

            val current = shader ?: return
            // Uniforms are pushed on every update, but the RenderEffect is rebuilt only when a
            // setter has marked the state dirty.
            current.setUniforms(
                shaderDef, param1, param2, intensity, 0f, color1, color2, physW, physH, coordScale
            )
            if (dirty) {
                applyEffect(view)
                dirty = false
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "Shader error: ${e.message}")
            clear(view)
        }
    }

    private fun applyEffect(view: View) {
        val runtimeShader = shader ?: return
        val shaderEffect = ShaderEffects.createShaderEffect(runtimeShader)
        if (shaderDef.hasBlurChain && intensity > 0f) {
            // For example, intensity 0.5 gives radius 12.5, and intensity 0.02 gives 0.5, which is
            // raised to 1.
            val blurRadius = (intensity * 25f).coerceAtLeast(1f)
            val blurEffect = RenderEffect.createBlurEffect(
                blurRadius, blurRadius, Shader.TileMode.CLAMP
            )
            // createChainEffect(outer, inner) blurs the content first and then runs the shader on
            // the result.
            view.setRenderEffect(RenderEffect.createChainEffect(shaderEffect, blurEffect))
        } else {
            view.setRenderEffect(shaderEffect)
        }
    }

    fun clear(view: View) {
        // Touches the view only when this controller has set an effect on it.
        if (effectApplied) {
            view.setRenderEffect(null)
            effectApplied = false
        }
        shader = null
        appliedDef = null
        overlayNode?.let {
            it.discardDisplayList()
            overlayNode = null
            overlayWidth = 0
            overlayHeight = 0
        }
    }

    /**
     * Unlike update, this returns without clearing when no shader is selected.
     */
    fun refresh(view: View) {
        if (shaderDef == ShaderDef.NONE) return
        update(view)
    }

    val activeShader: RuntimeShader?
        get() = if (shaderDef != ShaderDef.NONE) shader else null

    /**
     * Returns a reusable [RenderNode] for composing shader overlays,
     * resizing only when dimensions change.
     */
    fun getOverlayNode(w: Int, h: Int): RenderNode {
        // Reuses the node when the size is the same. Otherwise it discards the node's display list
        // and creates a new node in its place.
        overlayNode?.let { node ->
            if (overlayWidth == w && overlayHeight == h) return node
            node.discardDisplayList()
        }
        return RenderNode("fx_overlay").also {
            it.setPosition(0, 0, w, h)
            overlayNode = it
            overlayWidth = w
            overlayHeight = h
        }
    }

    /**
     * Makes the next update rebuild the shader even when shaderDef is unchanged.
     */
    fun resetAppliedDef() {
        appliedDef = null
    }
}
