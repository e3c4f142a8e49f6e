/*
 * Rasterizes a caller-recorded RenderNode off-screen and returns the pixels.
 * renderToHardwareBuffer lets a HardwareRenderer draw the node into an ImageReader surface, waits
 * for the frame and returns its HardwareBuffer. renderToBitmap wraps that buffer and copies it
 * into a software ARGB_8888 Bitmap. Both methods lock this object, so renders run one at a time.
 */
package app.shader2

import android.graphics.Bitmap
import android.graphics.HardwareRenderer
import android.graphics.PixelFormat
import android.hardware.HardwareBuffer
import android.graphics.RenderNode
import android.media.ImageReader
import android.os.Build
import androidx.annotation.RequiresApi
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Renderiza conteúdo em HardwareBuffer via HardwareRenderer + ImageReader
 * e o converte em Bitmap ARGB_8888.
 */
@RequiresApi(Build.VERSION_CODES.TIRAMISU)
object HardwareBitmapRenderer {

    /**
     * Renderiza [draw] num HardwareBuffer e devolve uma cópia ARGB_8888 do resultado.
     */
    @Synchronized
    fun renderToBitmap(
        width: Int,
        height: Int,
        draw: (RenderNode) -> Unit
    ): Bitmap {
        val hwBuffer = renderToHardwareBuffer(width, height, draw)

        // Wrap HardwareBuffer → Bitmap HARDWARE (intermediário)
        val hwBmp = Bitmap.wrapHardwareBuffer(
            hwBuffer,
            null
        ) ?: throw IllegalStateException("Failed to wrap HardwareBuffer as Bitmap")
        hwBuffer.close()

        // Copia para ARGB_8888 e libera o bitmap intermediário
        val output = hwBmp.copy(Bitmap.Config.ARGB_8888, false)
        // The ARGB_8888 copy owns its own pixels, so the HARDWARE intermediate can be recycled
        // before returning.
        hwBmp.recycle()
        return output!!
    }

    /**
     * Renderiza [draw] num HardwareBuffer via HardwareRenderer e ImageReader.
     */
    @Synchronized
    fun renderToHardwareBuffer(
        width: Int,
        height: Int,
        draw: (RenderNode) -> Unit
    ): HardwareBuffer {
        // Paired with releaseHandler in the outer finally, so every exit path gives the shared
        // thread back.
        val handler = SharedRenderThread.acquireHandler()
        try {
            // One image slot is enough for the single frame. The usage flags let the renderer draw
            // into the buffer and let it be sampled afterwards.
            val imageReader = ImageReader.newInstance(
                width, height,
                PixelFormat.RGBA_8888,
                1,
                HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE or HardwareBuffer.USAGE_GPU_COLOR_OUTPUT
            )
            // Sinaliza quando o frame chega ao ImageReader
            val latch = CountDownLatch(1)
            // The listener runs on the handler's looper, which must not be the calling thread,
            // because this thread blocks in await below.
            imageReader.setOnImageAvailableListener({
                latch.countDown()
            }, handler)

            val renderer = HardwareRenderer()
            renderer.setSurface(imageReader.surface)

            val recordRoot = RenderNode("shader")
            recordRoot.setPosition(0, 0, width, height)

            draw(recordRoot)
            renderer.setContentRoot(recordRoot)

            val renderRequest = renderer.createRenderRequest()
            // The frame reaches the ImageReader asynchronously, hence the latch.
            renderRequest.syncAndDraw()

            try {
                // Aguardar frame com erro explícito (não silencioso)
                if (!latch.await(5, TimeUnit.SECONDS)) {
                    // After 5 seconds without a frame the call fails instead of hanging, and the
                    // finally blocks still clean up.
                    throw IllegalStateException("HardwareRenderer timeout")
                }
                val image = imageReader.acquireLatestImage()
                    ?: throw IllegalStateException("No image acquired from HardwareRenderer")
                val buffer = image.hardwareBuffer
                    ?: throw IllegalStateException("No HardwareBuffer in image")

                // Closing the image returns it to the reader. The caller keeps the buffer handle,
                // which renderToBitmap closes.
                image.close()
                return buffer
            } finally {
                renderer.destroy()
                imageReader.close()
                recordRoot.discardDisplayList()
            }
        } finally {
            SharedRenderThread.releaseHandler()
        }
    }
}
