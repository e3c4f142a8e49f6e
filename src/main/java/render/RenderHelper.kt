package render

import android.graphics.Canvas
import android.view.View
import org.lansaza.lib.render.RootLayerModule

/**
 * Draws a root module on a canvas at the size of its render state, laying it out first when it
 * was never measured or its size changed.
 */
object RenderHelper {

    @JvmStatic
    fun drawModule(canvas: Canvas, module: RootLayerModule, scratch: RenderScratch?) {
        val root = module.getRootLayout()
        layoutRoot(module)
        val width = root.width
        val height = root.height
        if (scratch != null && canvas.isHardwareAccelerated) {
            // Recorded in the scratch list, then replayed on the surface's canvas
            scratch.node.setPosition(0, 0, width, height)
            val recording = scratch.node.beginRecording()
            try {
                root.drawAll(recording)
            } finally {
                scratch.node.endRecording()
            }
            canvas.drawRenderNode(scratch.node)
        } else {
            root.drawAll(canvas)
        }
    }

    /** Lays the root out at its render-state size when it was never measured or the size changed. */
    @JvmStatic
    fun layoutRoot(module: RootLayerModule) {
        val root = module.getRootLayout()
        val state = module.getKContext().getRenderState()
        val width = state.getWidth()
        val height = state.getHeight()
        if (root.isMeasureNeeded || root.width != width || root.height != height) {
            root.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
            )
            root.layout(0, 0, width, height)
        }
    }
}
