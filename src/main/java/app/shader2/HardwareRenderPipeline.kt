package app.shader2

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.HardwareRenderer
import android.graphics.PixelFormat
import android.graphics.RenderNode
import android.hardware.HardwareBuffer
import android.media.ImageReader
import android.os.Build
import android.os.Handler
import androidx.annotation.RequiresApi
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.lansaza.lib.AppLogger

/**
 * Hardware-accelerated rendering pipeline using Android's [HardwareRenderer]
 * and [RenderNode], producing software-backed [Bitmap] output.
 *
 * The renderer is configured lazily and rebuilt when the requested size changes.
 */
@RequiresApi(Build.VERSION_CODES.TIRAMISU)
class HardwareRenderPipeline : AutoCloseable {

    companion object {
        private val TAG = AppLogger.tagFor(HardwareRenderPipeline::class.java)
    }

    private var renderNode: RenderNode? = null
    private var renderer: HardwareRenderer? = null
    private var imageReader: ImageReader? = null
    private var width: Int = 0
    private var height: Int = 0
    private var handler: Handler? = null

    private fun configure(w: Int, h: Int) {
        // The existing renderer is reused while the size is unchanged. Any size change tears
        // everything down and rebuilds it.
        if (renderNode != null && width == w && height == h) return

        // release() also returns the shared handler, so it is acquired again below.
        release()

        width = w
        height = h

        // Only one image is held at a time. The usage flags let the GPU render into the buffer and
        // sample it.
        val reader = ImageReader.newInstance(
            w, h, PixelFormat.RGBA_8888, 1,
            HardwareBuffer.USAGE_GPU_COLOR_OUTPUT or HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE
        )
        val node = RenderNode("pipeline")
        node.setPosition(0, 0, w, h)
        val hr = HardwareRenderer()
        hr.setSurface(reader.surface)
        hr.setContentRoot(node)

        imageReader = reader
        renderNode = node
        renderer = hr
        if (handler == null) {
            handler = SharedRenderThread.acquireHandler()
        }
    }

    private fun release() {
        renderer?.destroy()
        renderer = null
        imageReader?.close()
        imageReader = null
        renderNode?.discardDisplayList()
        renderNode = null
        width = 0
        height = 0
        // Each acquireHandler is matched by exactly one releaseHandler, keeping the shared
        // thread's count balanced.
        if (handler != null) {
            SharedRenderThread.releaseHandler()
        }
        handler = null
    }

    /**
     * Renders content to a [Bitmap] by acquiring the hardware buffer from the
     * [HardwareRenderer]'s output and wrapping it. The returned bitmap is a
     * software-backed copy so it can be used with software [Canvas] operations.
     *
     * [draw] receives the recording Canvas of the RenderNode's display list.
     */
    @Synchronized
    @Throws(InterruptedException::class)
    fun renderToBitmap(w: Int, h: Int, draw: (Canvas) -> Unit): Bitmap {
        // Bad sizes are rejected before any GPU objects are created.
        require(w > 0 && h > 0) { "Dimensions must be positive: ${w}x${h}" }
        configure(w, h)

        val node = renderNode!!
        val hr = renderer!!
        val reader = imageReader!!

        // endRecording runs in finally, so a throwing draw does not leave the node mid-recording.
        val dlCanvas = node.beginRecording(w, h)
        try {
            draw(dlCanvas)
        } finally {
            node.endRecording()
        }

        val latch = CountDownLatch(1)
        // The listener runs on the shared render thread and counts the latch down there, while
        // this thread blocks.
        reader.setOnImageAvailableListener(
            { latch.countDown() },
            handler!!
        )
        hr.createRenderRequest().syncAndDraw()

        // A frame that never arrives fails after 5 seconds instead of blocking forever.
        if (!latch.await(5, TimeUnit.SECONDS)) {
            throw IllegalStateException("HardwareRenderer timeout")
        }

        val image = reader.acquireLatestImage()
            ?: throw IllegalStateException("No image acquired from HardwareRenderer")
        val buffer = image.hardwareBuffer
            ?: throw IllegalStateException("No HardwareBuffer in image")

        image.close()

        // Wrap as a HARDWARE bitmap, then copy it to a software bitmap.
        val hwBitmap = Bitmap.wrapHardwareBuffer(buffer, null)
            ?: throw IllegalStateException("Failed to wrap HardwareBuffer as Bitmap")
        buffer.close()

        // Callers get this software copy, which software Canvas drawing can use, so the hardware
        // bitmap is recycled.
        val swBitmap = hwBitmap.copy(Bitmap.Config.ARGB_8888, false)
        hwBitmap.recycle()

        return swBitmap!!
    }

    /**
     * After close, a later renderToBitmap rebuilds everything, because renderNode is null.
     */
    override fun close() {
        release()
    }
}
