/*
 * Feeds callbacks through a 250 ms timer and a serialized BehaviorSubject instead of owning a
 * Visualizer. addCallback restarts the timer and adds the callback; each tick, observed on the
 * Android main thread, pushes a TickEvent. SampleHandler cancels the timer once the queue is empty
 * and otherwise forwards FftSample items, which enter only through onFftDataCapture, so every tick
 * also runs the empty-queue check.
 */
package org.lansaza.lib.visualizer

import android.media.audiofx.Visualizer
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Timed
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.Subject
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getTypeName

object VisualizerPoller : Visualizer.OnDataCaptureListener {

    private val callbacks = ConcurrentLinkedQueue<VisualizerCallback>()

    private var samples: Subject<VisualizerSample> = BehaviorSubject.create<VisualizerSample>().toSerialized()

    /**
     * Null before the first addCallback; a disposed one stays until startPolling replaces it.
     */
    private var timerSubscription: Disposable? = null

    private var sampleSubscription: Disposable = samples.subscribe(SampleHandler, ErrorHandler)

    /**
     * Cancels any running timer first, so repeated calls restart the schedule instead of stacking
     * timers; always returns true.
     */
    private fun startPolling(): Boolean {
        cancelTimer()
        timerSubscription = Observable
                .interval(250, TimeUnit.MILLISECONDS)
                .timestamp()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(TickHandler)
        return true
    }

    /**
     * Skips a null or already disposed subscription.
     */
    private fun cancelTimer() {
        timerSubscription?.run {
            if (isDisposed) null else this
        }?.dispose()
    }

    @JvmStatic
    fun addCallback(callback: VisualizerCallback) {
        // Restarts polling even when the callback is already queued.
        if (startPolling()) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback)
            }
        }
    }

    @JvmStatic
    fun removeCallback(callback: VisualizerCallback) {
        callbacks.remove(callback)
    }

    private object SampleHandler : Consumer<VisualizerSample> {
        override fun accept(sample: VisualizerSample) {
            // Nobody is listening anymore, stop the timer
            if (callbacks.size == 0) {
                cancelTimer()
                return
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
            AppLogger.warnWithException(VisualizerPoller.getTypeName(), "Unable to parse sample", it)
        }
    }

    private object TickHandler : Consumer<Timed<Long>> {
        override fun accept(it: Timed<Long>) {
            // The tick count and time are ignored; only the emission matters.
            samples.onNext(TickEvent())
        }
    }

    override fun onWaveFormDataCapture(visualizer: Visualizer?, samples: ByteArray?, samplingRate: Int) {
    }

    /**
     * Null buffers are ignored; the copy detaches the sample from the array passed in.
     */
    override fun onFftDataCapture(visualizer: Visualizer?, bytes: ByteArray?, samplingRate: Int) {
        if (bytes != null) {
            samples.onNext(FftSample(bytes.copyOf(), samplingRate))
        }
    }
}
