package app.shader2

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import androidx.annotation.ColorInt
import kotlin.math.max
import kotlin.math.min
import org.lansaza.lib.AppLogger
import org.lansaza.lib.render.RootLayerModule

/**
 * Entry point for rendering a [RootLayerModule] tree.
 *
 * On API 33+, when the root needs it, uses a hardware-accelerated
 * [HardwareRenderPipeline] for GPU rendering and RenderEffect support.
 * Falls back to software draw otherwise, or when the pipeline fails.
 */
object LayerRenderer {

    private val TAG = AppLogger.tagFor(LayerRenderer::class.java)

    /**
     * Draws the layer tree onto the given canvas with an optional shared
     * [HardwareRenderPipeline].
     *
     * On API 33+, renders to a bitmap via the pipeline's RenderNode, then draws
     * that bitmap onto the provided canvas. This bakes GPU RenderEffect
     * (blur, shaders) into the software canvas pipeline.
     * When [pipeline] is null, a temporary pipeline is created and closed again.
     */
    @JvmStatic
    @JvmOverloads
    fun drawWithPipeline(
        canvas: Canvas,
        root: RootLayerModule,
        pipeline: HardwareRenderPipeline? = null,
        @ColorInt backgroundColor: Int = 0
    ) {
        // RenderEffect drawing needs API 33. Below that, or when the root does not ask for the GPU
        // pipeline, the tree is drawn straight onto the canvas.
        if (Build.VERSION.SDK_INT < 33 || !root.needsGpuPipeline()) {
            root.drawLayers(canvas)
            return
        }

        val w = canvas.width
        val h = canvas.height
        // renderToBitmap rejects non-positive sizes, so a zero-sized canvas is drawn directly.
        if (w <= 0 || h <= 0) {
            root.drawLayers(canvas)
            return
        }

        try {
            // Only a pipeline created here is closed in the finally block. A caller-supplied
            // pipeline stays open for reuse.
            val p = pipeline ?: HardwareRenderPipeline()
            try {
                val bitmap = p.renderToBitmap(w, h) { hwCanvas ->
                    hwCanvas.drawColor(backgroundColor)
                    root.drawLayers(hwCanvas)
                }
                canvas.drawBitmap(bitmap, 0f, 0f, null)
                // Each render returns a new bitmap, which is no longer needed once drawn.
                bitmap.recycle()
            } finally {
                if (pipeline == null) {
                    p.close()
                }
            }
        } catch (e: Exception) {
            // Any failure, including creating the pipeline or the render timeout, falls back to
            // drawing the whole tree in software.
            AppLogger.errorWithException(TAG, "GPU pipeline failed, falling back to software draw", e)
            root.drawLayers(canvas)
        }
    }

    /**
     * Exports the layer tree as a bitmap at the target resolution.
     */
    @JvmStatic
    fun exportBitmap(root: RootLayerModule, targetWidth: Float, targetHeight: Float): Bitmap {
        // max(1, ...) guards against dividing by zero for a view that has not been laid out.
        val viewWidth = max(1, root.view.width)
        val viewHeight = max(1, root.view.height)
        // This is a uniform fit into the target. For example, a 1080x1920 view into 540x540 gives
        // min(0.5, 0.28125) = 0.28125 and a 303x540 bitmap.
        val cropScale = min(targetWidth / viewWidth.toFloat(), targetHeight / viewHeight.toFloat())
        // Truncation can reach 0 at tiny scales, so each side is kept at least 1.
        val bw = (viewWidth.toFloat() * cropScale).toInt().coerceAtLeast(1)
        val bh = (viewHeight.toFloat() * cropScale).toInt().coerceAtLeast(1)

        if (Build.VERSION.SDK_INT >= 33) {
            try {
                return HardwareRenderPipeline().use { pipeline ->
                    pipeline.renderToBitmap(bw, bh) { hwCanvas ->
                        hwCanvas.scale(cropScale, cropScale)
                        root.drawForExport(hwCanvas)
                    }
                }
            } catch (e: Exception) {
                // Falls through to the software path below with the same size and scale.
                AppLogger.errorWithException(TAG, "GPU bitmap export failed, falling back to software", e)
            }
        }

        val bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.scale(cropScale, cropScale)
        root.drawForExport(canvas)
        return bitmap
    }
}
