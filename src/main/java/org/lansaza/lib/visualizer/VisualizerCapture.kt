/*
 * Shares one Visualizer on the output mix (session 0) among registered callbacks and hands them
 * its FFT frames. addCallback creates and enables it on demand, only with RECORD_AUDIO granted,
 * and keeps the callback only if capture started. Each frame is copied into an FftSample and
 * pushed through a serialized BehaviorSubject to SampleHandler, which forwards it to every
 * callback. A frame arriving with no callbacks left releases the Visualizer instead, so removing
 * the last callback stops capture only on the next frame.
 */
package org.lansaza.lib.visualizer

import android.content.Context
import android.media.audiofx.Visualizer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.Subject
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.jvm.JvmStatic
import org.lansaza.config.VisualizerSettings
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.permission.AppPermission

object VisualizerCapture : Visualizer.OnDataCaptureListener {

    private val callbacks = ConcurrentLinkedQueue<VisualizerCallback>()

    /**
     * Null until created and again after release; both paths run under this object's monitor.
     */
    private var visualizer: Visualizer? = null

    private var samples: Subject<VisualizerSample> = BehaviorSubject.create<VisualizerSample>().toSerialized()

    private var sampleSubscription: Disposable = samples.subscribe(SampleHandler, ErrorHandler)

    /**
     * Returns the cached instance or tries to build one; a missing permission or a constructor
     * exception is logged and null comes back.
     */
    private fun getOrCreateVisualizer(context: Context): Visualizer? {
        return visualizer ?: run {
            if (AppPermission.RECORD_AUDIO.isGranted(context)) {
                try {
                    visualizer = Visualizer(0).apply {
                        enabled = false
                        // Index 1 of the range is its maximum, the largest capture size allowed.
                        captureSize = Visualizer.getCaptureSizeRange()[1]
                    }

                } catch (e: Exception) {
                    AppLogger.warnWithException(getTypeName(), "Unable to create visualizer", e)
                }
            } else {
                AppLogger.warn(getTypeName(), "Cant create visualizer with no RECORD_AUDIO permission")
            }
            visualizer
        }
    }

    /**
     * Requests FFT data only, at the maximum rate scaled by VisualizerSettings; returns false when
     * no Visualizer exists.
     */
    private fun startCapture(context: Context): Boolean {
        getOrCreateVisualizer(context)?.run {
            setDataCaptureListener(this@VisualizerCapture,
                        VisualizerSettings.getInstance(context).getScaledRate(Visualizer.getMaxCaptureRate()),
                    false, true)
            if (!enabled) {
                enabled = true
            }
            return true
        }
        return false
    }

    private fun releaseVisualizer() {
        visualizer?.run {
            enabled = false
            setDataCaptureListener(null, 0, false, false)
            release()
            visualizer = null
        }
    }

    @JvmStatic
    fun addCallback(context: Context, callback: VisualizerCallback) {
        // Shares the monitor with SampleHandler so an empty-queue release cannot interleave with
        // starting capture here.
        synchronized(this) {
            if (startCapture(context)) {
                if (!callbacks.contains(callback)) {
                    callbacks.add(callback)
                }
            }
        }
    }

    @JvmStatic
    fun removeCallback(callback: VisualizerCallback) {
        callbacks.remove(callback)
    }

    private object SampleHandler : Consumer<VisualizerSample> {
        override fun accept(sample: VisualizerSample) {
            // Nobody is listening anymore, stop capturing
            synchronized(VisualizerCapture) {
                if (callbacks.size == 0) {
                    releaseVisualizer()
                    return
                }
            }
            callbacks.forEach { callback ->
                (sample as? FftSample?)?.run {
                    callback.onSample(this)
                }
            }
        }
    }

    private object ErrorHandler : Consumer<Throwable> {
        override fun accept(it: Throwable) {
            AppLogger.warnWithException(VisualizerCapture.getTypeName(), "Unable to parse sample", it)
        }
    }

    override fun onWaveFormDataCapture(visualizer: Visualizer?, samples: ByteArray?, samplingRate: Int) {
    }

    override fun onFftDataCapture(visualizer: Visualizer?, bytes: ByteArray?, samplingRate: Int) {
        bytes?.let {
            samples.onNext(FftSample(it.copyOf(), samplingRate))
        }
    }
}
