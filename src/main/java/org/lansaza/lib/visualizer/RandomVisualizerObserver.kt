/*
 * Drives AudioSampleListener callbacks from a timer chain instead of audio capture. subscribe
 * restarts the timer and adds the listener once. Each run of the timer lambda pushes a
 * VisualizerTickEvent into sampleSubject. The updateDisposable subscription passes events that are
 * AudioSample to every listener. When an event finds no listeners, the timer is disposed, so
 * stopping happens on the first event after the last unsubscribe.
 */
package org.lansaza.lib.visualizer

import android.media.audiofx.Visualizer
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.g0_2
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.a_2
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.logTag

object RandomVisualizerObserver : Visualizer.OnDataCaptureListener {

    private val callbacks: ConcurrentLinkedQueue<AudioSampleListener> = ConcurrentLinkedQueue()

    private val sampleSubject = a_2.create<VisualizerEvent>().toSerialized()

    private val updateDisposable = sampleSubject
        .subscribe(
            { event ->
                if (callbacks.size == 0) {
                    disposeTimer()
                } else {
                    callbacks.forEach {
                        (event as? AudioSample)?.let { sample ->
                            it.onSampleAvailable(sample)
                        }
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

    private var timerDisposable: Disposable? = null

    private fun startTimer(): Boolean {
        // Disposing first keeps at most one timer alive, because every subscribe call starts a
        // fresh one.
        disposeTimer()
        timerDisposable = g0_2.u3(250L, TimeUnit.MILLISECONDS)
            .a7()
            .s4(AndroidSchedulers.mainThread())
            .d6 {
                sampleSubject.onNext(VisualizerTickEvent())
            }
        return true
    }

    private fun disposeTimer() {
        // takeIf skips a timer that is already disposed. The field keeps the disposed reference
        // until startTimer overwrites it.
        timerDisposable?.takeIf { !it.isDisposed }?.dispose()
    }

    @JvmStatic
    fun subscribe(callback: AudioSampleListener) {
        if (startTimer()) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback)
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
            sampleSubject.onNext(
                AudioSample(
                    spectrum = fft.copyOf(),
                    samplingRate
                )
            )
        }
    }
}
