package org.lansaza.lib.render.view

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Paint
import org.lansaza.feature.icons.icomoon.model.FontIconSet
import org.lansaza.lib.KContext
import org.lansaza.lib.KFile
import org.lansaza.lib.content.cache.CachedContent
import org.lansaza.lib.content.model.SvgIcon
import org.lansaza.lib.content.request.TextRequest
import org.lansaza.lib.options.IconColorMode
import org.lansaza.lib.options.PaintStyle
import org.lansaza.lib.utils.StringUtils

@SuppressLint("ViewConstructor")
class IconView(context: KContext?, isPreview: Boolean) : BaseTextView(context, isPreview) {

    private var fitTextSize: Float = 10f

    init {
        refreshPath()
    }

    /**
     * Get icon size
     * @return icon size
     */
    /**
     * Set icon size (will be scaled to fit the view)
     * @param size icon size
     */
    var size = 10f
        set(size) {
            if (field == size) {
                return
            }
            field = size
            updateFontMetrics()
            refreshPath()
        }

    /**
     * Get the icon color mode
     * @return icon color mode
     */
    /**
     * Set the icon color mode
     * @param colorMode icon color mode
     */
    var colorMode = IconColorMode.DEFAULT
        set(colorMode) {
            if (field != colorMode) {
                field = colorMode
                invalidate()
                field.apply(paint)
                // The mapper is read only by drawIconSvg, so MONOCHROME recolors SVG paths
                // relative to the paint color and does not affect font glyphs.
                setColorMapper(if (field == IconColorMode.MONOCHROME) { color1, color2 -> mapColor(color1, color2) } else null)
            }
        }

    /**
     * Get the icon set
     * @return icon set
     */
    /**
     * Set the icon set to use.
     *
     * @param iconSet icon set to use.
     */
    var iconSet: KFile? = null
        set(iconSet) {
            if (!KFile.isSameFile(field, iconSet)) {
                field = iconSet
                updateFontMetrics()
                refreshPath()
            }
        }

    /**
     * Get the SVG icon
     * @return icon SVG
     */
    /**
     * Set the icon to draw using a specific SVG icon
     * @param svg svg icon to draw
     */
    var iconSVG: SvgIcon? = null
        set(svg) {
            // Icons are compared by key, so a different instance with the same key doesn't redraw.
            if (field?.key != svg?.key) {
                field = svg
                invalidate()
            }
        }

    /**
     * Get the request which will fetch the icon
     * @return the request that fetch the icon
     */
    /**
     * Set the request to get the icon to draw
     * @param contentRequest request for the icon
     */
    var contentRequest: TextRequest? = null
        set(contentRequest) {
            // Assigning null always invalidates. An equal non-null request is skipped.
            if (field != null && field == contentRequest) {
                return
            }
            field = contentRequest
            invalidate()
        }

    /**
     * Returns the current icon name
     */
    /**
     * Set the char to draw by giving its name.
     * @param icon icon char to draw.
     */
    var icon: String?= FontIconSet.getDefault().getDefaultIcon()?.name
        set(value) {
            // Null is ignored and the previous icon stays.
            if (value == null) {
                return
            }
            // Compared after ASCII filtering, so names that differ only in filtered characters
            // don't trigger a remeasure.
            val iconName = StringUtils.toAsciiPrintable(value, true)
            if (field != iconName) {
                field = iconName
                updateFontMetrics()
                invalidate()
            }
        }

    private var colorMapper: ((Int, Int) -> Int)? = null

    private fun mapColor(color: Int, originalColor: Int): Int {
        return IconColorMode.mapMonochromeColor(color, originalColor)
    }

    private fun updateFontMetrics() {
        val iconSetFont = kContext.fileManager.loadIconSet(iconSet)

        // Set original font size
        paint.textSize = size

        // Use the icon set typeface before measuring the icon width
        if (iconSetFont.typeface !== paint.typeface) {
            paint.typeface = iconSetFont.typeface
        }
        val iconChars = getIconChars(iconSetFont)
        val fontWidth = FloatArray(iconChars.size)
        paint.getTextWidths(String(iconChars), fontWidth)
        val width = fontWidth[0]
        // Shrinks the font so the glyph's width fits the square, assuming width scales with text
        // size. With size 10 and a measured width of 20, the fitted size is 10 / (20 / 10) = 5.
        fitTextSize = if (width > size) size / (width / size) else size
    }

    private fun drawIconSvg(canvas: Canvas, svg: SvgIcon) {
        val parentView = width
        val parentViewHeight = height
        // Each axis is scaled on its own, so the viewBox fills the view without keeping the aspect
        // ratio. A 24x24 viewBox in a 48x96 view scales by 2 and 4.
        val scaleWidth = (1f / svg.viewBox.width()) * parentView
        val scaleHeight = (1f / svg.viewBox.height()) * parentViewHeight
        val saveCount = canvas.save()
        canvas.scale(scaleWidth, scaleHeight, 0f, 0f)
        val paint = paint
        val origColor = paint.color
        val origParentStyle = paint.style
        val origParentStrokeWidth = paint.strokeWidth
        val origParentCapStyle = paint.strokeCap
        val origParentJoinStyle = paint.strokeJoin
        try {
            for (svgPath in svg.paths) {
                val pathColor = svgPath.color
                if (pathColor != null) {
                    var color = pathColor.toInt()
                    val mapper = colorMapper
                    if (mapper != null) {
                        color = mapper(color, origColor)
                    }
                    paint.color = color
                }
                val pathAlpha = svgPath.alpha
                if (pathAlpha != null) {
                    // Path alpha is a 0..1 fraction scaled to 0..255, so 0.5 becomes 127.
                    paint.alpha = (pathAlpha.toFloat() * 255).toInt()
                }
                // A path's own stroke is used only when the view isn't already in STROKE style.
                // Otherwise the view's style and width apply.
                if (svgPath.strokeWidth > 0f && paintStyle != PaintStyle.STROKE) {
                    paint.style = Paint.Style.STROKE
                    paint.strokeWidth = svgPath.strokeWidth
                } else {
                    paint.style = origParentStyle
                    paint.strokeWidth = origParentStrokeWidth
                }
                paint.strokeCap = svgPath.strokeCap
                paint.strokeJoin = svgPath.strokeJoin
                canvas.drawPath(svgPath.path, paint)
                // Reset after every path, so a path without its own color or alpha draws with the
                // view's color, not the previous path's. Setting the color also resets the alpha.
                paint.style = origParentStyle
                paint.color = origColor
                paint.strokeWidth = origParentStrokeWidth
            }
            paint.strokeCap = origParentCapStyle
            paint.strokeJoin = origParentJoinStyle
        } finally {
            // Undoes the scale even if drawing throws, so later drawing isn't distorted.
            canvas.restoreToCount(saveCount)
        }
    }

    private fun getIconChars(iconSetFont: FontIconSet): CharArray {
        val charsNotFound = charArrayOf('?')
        try {
            val icon = iconSetFont.getIcon(this.icon)
            // A missing icon yields code point 0. An invalid code point makes toChars throw
            // IllegalArgumentException, which falls through to the '?' glyph.
            return Character.toChars(icon?.code ?: 0)
        } catch (ignored: IllegalArgumentException) {
        }

        return charsNotFound
    }

    /**
     * Bounds are always a size-by-size square.
     */
    override fun getObjectWidth(): Float {
        return size
    }

    override fun getObjectHeight(): Float {
        return size
    }

    override fun getObjectMeasuredWidth(): Int {
        return size.toInt()
    }

    override fun getObjectMeasuredHeight(): Int {
        return size.toInt()
    }

    override fun drawCurvedText(canvas: Canvas) {
        // An explicit SVG wins over a content request, which in turn wins over the font glyph.
        if (iconSVG != null) {
            drawIconSvg(canvas, iconSVG!!)
            return
        }

        val request = contentRequest
        if (request != null) {
            val content = request.fetch(context)
            var icon = (content as CachedContent?)?.svgIcon
            // Outside preview, content that isn't loaded yet draws nothing.
            if (icon == null && kContext.isPreview) {
                // In preview fall back to a placeholder icon
                icon = SvgIcon.placeholder()
            }
            icon?.let {
                drawIconSvg(canvas, it)
            }
            return
        }

        // Draw the icon glyph from the icon set font
        val iconSetFont = kContext.fileManager.loadIconSet(iconSet)
        paint.textSize = fitTextSize
        if (iconSetFont.typeface !== paint.typeface) {
            paint.typeface = iconSetFont.typeface
        }
        val iconChars = getIconChars(iconSetFont)
        canvas.drawText(iconChars, 0, iconChars.size, textXOffset, textYOffset, paint)
    }

    /**
     * Get text horizontal offset
     * @return the X offset
     */
    private val textXOffset: Float
        get() = 0f

    /**
     * Get text vertical offset
     * @return the y offset
     */
    private val textYOffset: Float
        get() {
            // Center char inside bounds
            val yOffset = size.toFloat() - paint.descent()
            // The baseline sits at size minus descent. A shrunken glyph is shifted up by half the
            // shrinkage, so size 10 with a fitted size of 5 moves it up 2.5.
            return if (size > fitTextSize) {
                yOffset - (size - fitTextSize) / 2
            } else yOffset
        }

    override fun onDraw(canvas: Canvas) {
        val saveCount = canvas.save()
        try {
            prepareDraw(canvas)
            drawCurvedText(canvas)
        } finally {
            canvas.restoreToCount(saveCount)
        }
    }

    /**
     * Change the color mapper
     *
     * @param mapper new color mapper.
     */
    private fun setColorMapper(mapper: ((Int, Int) -> Int)?) {
        if (colorMapper != mapper) {
            colorMapper = mapper
            invalidate()
        }
    }
}
