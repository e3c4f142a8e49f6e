/*
 * Fits the lines of a text into a width-by-height box and draws them centred. Each draw first runs
 * fitTextSizes, which measures every line at a shared size, gives each line its own scale, then
 * applies one common factor so the stack fits both dimensions. draw then reads the bounds and
 * scales in sizes, together with totalHeight and leftOffset, which are valid only after that pass.
 */
package org.lansaza.lib.text

import android.graphics.Canvas
import android.text.TextPaint

class AutoFitLayout(text: String,
                    private val width: Float,
                    private val height: Float = width,
                    private val spacing: Float = 0f) {

    private val lines: List<String> = text.lines()
    private val sizes: Array<AutoFitTextSize> = Array(lines.size) { AutoFitTextSize() }

    private var totalHeight: Float = 0f
    private var leftOffset: Float = 0f

    fun draw(canvas: Canvas, paint: TextPaint) {
        fitTextSizes(paint)
        canvas.save()
        // Centres the block vertically; save and restore undo the cumulative translations below.
        canvas.translate(0f, (height - totalHeight) / 2)
        for (i in lines.indices) {
            val line = lines[i]
            val rect = sizes[i].bounds
            val scale = sizes[i].scale
            val x = -leftOffset + (width - (rect.width() * scale)) / 2
            val y = 0f
            paint.textSize = (sizes[i].textSize * scale)
            // Moves down to the baseline (top is negative above it), draws, then steps past the
            // descent plus spacing to the next line's top.
            canvas.translate(0f, -(rect.top * scale))
            canvas.drawText(line, x, y, paint)
            canvas.translate(0f, (rect.bottom * scale) + lineSpacing)
        }
        canvas.restore()
    }

    private fun fitTextSizes(paint: TextPaint) {
        // Each line starts at an equal share of the height, e.g. 120 px over 3 lines gives 40.
        val targetHeight = (height / lines.size)
        var setWidthSum = 0f
        var setWidths = 0
        lines.forEachIndexed { idx, text ->
            paint.textSize = targetHeight
            val size = sizes[idx]
            val rect = size.bounds
            paint.getTextBounds(text, 0, text.length, rect)
            val initWidth = rect.width().toFloat()
            // A line wider than tall gets a scale that brings its width to targetHeight, e.g.
            // bounds 160 wide at size 40 give 0.25.
            if (initWidth > rect.height()) {
                size.textSize = targetHeight
                size.scale = (targetHeight / initWidth)
            } else {
                // A textSize of 0 marks a narrow line for the second pass, which gives all such
                // lines one scale from their average shortfall.
                size.textSize = 0f
                setWidthSum += targetHeight - initWidth
                ++setWidths
            }
        }
        sizes.forEach { size ->
            if (size.textSize == 0f) {
                // e.g. targetHeight 40 and an average shortfall of 10 give 40 / 50 = 0.8.
                size.scale = targetHeight / (setWidthSum / setWidths + targetHeight)
                size.textSize = targetHeight
            }
        }

        val totalLineSpacing = lineSpacing * (lines.size - 1)
        val heightSum = sizes.map { it.bounds.height() * it.scale }.sum()
        val largestWidth = sizes.map { it.bounds.width() * it.scale }.max()!!
        val scaleByH = (height - totalLineSpacing) / heightSum
        val scaleByW = width / largestWidth
        // The smaller factor wins so the block fits both ways, e.g. scaleByH 1.5 and scaleByW 0.9
        // scale everything by 0.9.
        val minFactor = Math.min(scaleByH, scaleByW)
        sizes.forEach { size ->
            size.scale *= minFactor
        }

        totalHeight = sizes.map { it.bounds.height() * it.scale }.sum() + totalLineSpacing
        // Smallest scaled left bearing, subtracted in draw so the glyph bounds rather than the pen
        // origin get centred.
        leftOffset = sizes.map { it.bounds.left * it.scale }.min()!!
    }

    private val lineSpacing: Float
        get() {
            var spacing = this.spacing
            if (spacing == 0f) {
                // A spacing of 0 means use the default: 8 for a single line, 4 otherwise.
                spacing = if (lines.size < 2) 8f else 4f
            }
            return spacing
        }
}
