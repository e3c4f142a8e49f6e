/*
 * Wraps one captured FFT byte array and its sampling rate, and reduces a chosen band to a 0-to-1
 * magnitude.
 */
package org.lansaza.lib.visualizer

import kotlin.math.log10

open class FftSample(val data: ByteArray, val samplingRate: Int) : VisualizerSample() {

    open fun getMagnitude(band: Int, nBands: Int): Double {
        if (data.isNotEmpty()) {
            val bytesPerBand = data.size / nBands
            // Each band starts with a real and an imaginary byte
            val index = (band.coerceIn(0, nBands - 1) * bytesPerBand) and 1.inv()
            val mag = (data[index] * data[index] + data[index + 1] * data[index + 1]).toDouble()
            // Example: bytes 10 and 0 give 100, log10 2, scaled to 0.6.
            return (log10(mag) * 3 * 0.1).coerceIn(0.0, 1.0)
        }
        return 0.0
    }
}
