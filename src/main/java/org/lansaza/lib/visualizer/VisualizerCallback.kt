package org.lansaza.lib.visualizer

/**
 * Receives the FFT samples VisualizerCapture takes from the output mix.
 */
interface VisualizerCallback {
    fun onSample(data: FftSample)
}
