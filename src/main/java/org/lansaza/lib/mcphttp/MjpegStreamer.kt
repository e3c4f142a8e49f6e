/*
 * Captures a JPEG from the current editor after a short delay and publishes it to a replayed
 * shared flow. Each startStreaming call cancels any pending capture and schedules a new one, so a
 * burst of calls yields one frame. Rendering can be forced onto the Android main thread by posting
 * it there and blocking the caller until it finishes or times out. Failed renders and timed-out
 * renders publish nothing.
 */
package org.lansaza.lib.mcphttp

import android.os.Handler
import android.os.Looper
import app.editor.model.EditorResult
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import org.lansaza.lib.editorsdk.Editor

/**
 * Captures editor frames on request and shares them with the subscribers of [frameFlow].
 */
class MjpegStreamer(
    private val editorSupplier: () -> Editor?,
    private val runOnMain: Boolean = true,
    private val delayMillis: Long = 200,
    private val frameQuality: Int = 75,
) {
    /**
     * With SupervisorJob, a failing capture job does not cancel the scope for later captures.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    private var streamJob: Job? = null
    /**
     * Each startStreaming call sets this flag, and the capture that runs clears it.
     */
    private val running = AtomicBoolean(false)

    /**
     * With replay 1, a new subscriber gets the latest frame at once.
     */
    private val frames = MutableSharedFlow<ByteArray>(replay = 1)
    val frameFlow: SharedFlow<ByteArray> = frames

    private fun fetchFrame(editor: Editor): EditorResult<ByteArray> = editor.renderJpeg(
        frameQuality
    )

    private fun <T> runOnMainThread(block: () -> T): T {
        // If creating the Handler throws, the block runs on the calling thread.
        val handler = try {
            Handler(Looper.getMainLooper())
        } catch (_: Exception) {
            return block()
        }

        // On the main thread, posting and then waiting would deadlock, so the block runs directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return block()
        }

        val latch = CountDownLatch(1)
        var result: T? = null
        var error: Throwable? = null
        val task = Runnable {
            try {
                result = block()
            } catch (e: Throwable) {
                error = e
            } finally {
                latch.countDown()
            }
        }
        handler.post(task)
        // On timeout, a task that has not started is removed. One already running still finishes,
        // but its result is discarded.
        if (!latch.await(30, TimeUnit.SECONDS)) {
            handler.removeCallbacks(task)
            throw TimeoutException("Main thread did not run the block within 30 seconds")
        }
        // An exception from the block is rethrown on the waiting thread.
        error?.let { throw it }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    private suspend fun emitFrame() {
        val editorInstance = editorSupplier() ?: return
        val frameResult = if (runOnMain) {
            try {
                // The calling Default-dispatcher thread stays blocked while it waits.
                runOnMainThread {
                    fetchFrame(editorInstance)
                }
            } catch (_: TimeoutException) {
                // A frame the main thread did not render in time is dropped, like an error below.
                return
            }
        } else {
            fetchFrame(editorInstance)
        }

        when (frameResult) {
            is EditorResult.Success<ByteArray> -> {
                frames.emit(frameResult.data)
            }

            is EditorResult.Error -> Unit
        }
    }

    /**
     * Schedules a frame capture after [delayMillis], restarting the delay on every call.
     * Does nothing while there are no subscribers.
     */
    fun startStreaming() {
        // Example: calls at 0 ms and 100 ms cancel the first job, so one capture runs at 300 ms.
        if (frames.subscriptionCount.value == 0) return
        running.set(true)
        streamJob?.cancel()
        streamJob = scope.launch {
            delay(delayMillis)
            if (running.compareAndSet(true, false)) {
                emitFrame()
            }
        }
    }

    fun onIdle() {
        // No-op.
    }

    fun stop() {
        // The scope stays cancelled, so captures launched afterwards never run.
        scope.cancel()
    }
}
