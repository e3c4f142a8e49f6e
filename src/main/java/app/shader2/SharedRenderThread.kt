/*
 * Lends one Handler on a single background thread to any number of callers, counting the holders
 * under a lock. The first acquire starts the thread. The release that brings the count to zero
 * quits it with quitSafely, and the next acquire then starts a new thread. Each acquire should be
 * matched by exactly one release.
 */
package app.shader2

import android.os.Handler
import android.os.HandlerThread
import org.lansaza.lib.AppLogger

/**
 * Reference-counted shared render HandlerThread for shader pipelines.
 * [HardwareRenderPipeline] instances acquire a shared Handler instead of
 * each spawning their own thread.
 */
object SharedRenderThread {
    private var thread: HandlerThread? = null
    private var handler: Handler? = null
    private var refCount = 0
    private val TAG = AppLogger.tagFor(SharedRenderThread::class.java)
    private val lock = Any()

    fun acquireHandler(): Handler {
        synchronized(lock) {
            if (refCount == 0) {
                val ht = HandlerThread("shader-render")
                ht.start()
                thread = ht
                handler = Handler(ht.looper)
            }
            refCount++
            return handler!!
        }
    }

    fun releaseHandler() {
        synchronized(lock) {
            refCount--
            if (refCount <= 0) {
                // A surplus release leaves the count at zero instead of going negative.
                refCount = 0
                thread?.quitSafely()
                thread = null
                handler = null
            }
        }
    }
}
