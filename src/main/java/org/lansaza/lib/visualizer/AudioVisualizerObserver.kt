/*
 * Shares one Visualizer on the global output mix among any number of AudioSampleListener
 * callbacks. subscribe creates or reuses the Visualizer, registers this object for FFT capture and
 * enables it, then adds the listener. Each FFT buffer is copied into an AudioSample and pushed
 * into sampleSubject, and the updateDisposable subscription hands it to every listener.
 * unsubscribe only removes the listener; the Visualizer is released when the next event arrives
 * and finds no listeners.
 */
package org.lansaza.lib.visualizer

import android.content.Context
import android.media.audiofx.Visualizer
import io.reactivex.rxjava3.subjects.a_2
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.jvm.JvmStatic
import org.lansaza.config.VisualizerConfig
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.permission.PermissionChecker

object AudioVisualizerObserver : Visualizer.OnDataCaptureListener {

    private var visualizer: Visualizer? = null

    private val callbacks: ConcurrentLinkedQueue<AudioSampleListener> = ConcurrentLinkedQueue()

    private val sampleSubject = a_2.create<VisualizerEvent>().toSerialized()

    /**
     * The empty check and the release run under the same lock as subscribe, so a subscribe cannot
     * add a listener between the check and the release. Listeners are called outside the lock.
     */
    private val updateDisposable = sampleSubject
        .subscribe(
            { event ->
                synchronized(AudioVisualizerObserver) {
                    if (callbacks.size == 0) {
                        releaseVisualizer()
                        return@subscribe
                    }
                }
                callbacks.forEach {
                    (event as? AudioSample)?.let { sample ->
                        it.onSampleAvailable(sample)
                    }
                }
            },
            { t ->
                AppLogger.w(
                    logTag,
                    "Unable to parse sample",
                    t
                )
            })

    private fun obtainVisualizer(context: Context): Visualizer? {
        if (visualizer == null) {
            if (PermissionChecker.RECORD_AUDIO.isGranted(context)) {
                try {
                    // Session 0 captures the global audio output mix
                    visualizer = Visualizer(0).apply {
                        setEnabled(false)
                        // Index 1 of getCaptureSizeRange is the largest allowed capture size,
                        // which gives the most FFT points per buffer.
                        setCaptureSize(Visualizer.getCaptureSizeRange()[1])
                    }
                } catch (e: Exception) {
                    AppLogger.w(logTag, "Unable to create visualizer", e)
                }
            } else {
                AppLogger.e(
                    logTag,
                    "Cant create visualizer with no RECORD_AUDIO permission"
                )
            }
        }
        return visualizer
    }

    private fun startCapture(context: Context): Boolean {
        obtainVisualizer(context)?.apply {
            // The capture rate comes from VisualizerConfig, which is given getMaxCaptureRate as
            // input. The flags ask for FFT data and no waveform, so only onFftDataCapture is
            // called.
            setDataCaptureListener(
                this@AudioVisualizerObserver,
                VisualizerConfig.getInstance(context).getValue(Visualizer.getMaxCaptureRate()),
                false,
                true
            )
            if (!enabled) {
                setEnabled(true)
            }
            return true
        }
        return false
    }

    private fun releaseVisualizer() {
        visualizer?.apply {
            setEnabled(false)
            setDataCaptureListener(null, 0, false, false)
            release()
            visualizer = null
        }
    }

    @JvmStatic
    fun subscribe(context: Context, callback: AudioSampleListener) {
        synchronized(this) {
            // A listener is added only when capture started. Without RECORD_AUDIO, or if building
            // the Visualizer failed, the call has no effect.
            if (startCapture(context)) {
                if (!callbacks.contains(callback)) {
                    callbacks.add(callback)
                }
            }
        }
    }

    @JvmStatic
    fun unsubscribe(callback: AudioSampleListener) {
        callbacks.remove(callback)
    }

    override fun onWaveFormDataCapture(
        visualizer: Visualizer?,
        waveform: ByteArray?,
        samplingRate: Int
    ) {
        // Disabled
    }

    override fun onFftDataCapture(
        visualizer: Visualizer?,
        fft: ByteArray?,
        samplingRate: Int
    ) {
        if (fft != null) {
            // copyOf gives each AudioSample its own array, so later writes to the fft buffer
            // passed in cannot change samples already handed to listeners.
            sampleSubject.onNext(
                AudioSample(
                    spectrum = fft.copyOf(),
                    samplingRate
                )
            )
        }
    }
}
