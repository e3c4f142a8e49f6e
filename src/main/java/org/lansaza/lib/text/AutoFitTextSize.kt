/*
 * Per-line measurement for AutoFitLayout; a textSize of 0 marks a line not yet sized.
 */
package org.lansaza.lib.text

import android.graphics.Rect

internal data class AutoFitTextSize(
        var scale: Float = 1f,
        val bounds: Rect = Rect(),
        var textSize: Float = 0f)
