/*
 * Draws a row of equal-width color cells, each labeled with its entry from labels or, lacking one,
 * a text built from the color, and picks each label's paint color with getContrastColor from the
 * cell color, textColor and textColorInverse. Measuring widens every cell to fit the widest label
 * plus horizontal padding. Drawing clips the cells to a rounded rectangle inside the padding,
 * paints fillDrawable beneath them, then strokes the outline with the clip removed. The label
 * TextView is never laid out and serves only as a holder for the paint that the text appearance
 * configures.
 */
package org.lansaza.lib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.core.widget.TextViewCompat

import kotlin.math.max
import kotlin.math.min

import org.lansaza.lib.R
import org.lansaza.lib.extensions.toArgbString
import org.lansaza.lib.extensions.dpToPx as dp
import org.lansaza.lib.extensions.getContrastColor

public class ColorBoxView : View {
    /**
     * Cell count, and so cellWidth, follows this array's size.
     */
    private var colors: Array<Int> = arrayOf(Color.GREEN, Color.BLUE)
    /**
     * Matched to colors by index: missing entries fall back to the color text, and entries past
     * the last color are never drawn.
     */
    private var labels: Array<String> = arrayOf()

    private val fillPaint: Paint
    private val strokePaint: Paint

    private val clipPath = Path()
    private val labelView: TextView
    public var cornerRadius: Float = dp(8)
        set(value) {
            // Clamped at zero so a negative value never reaches the path or measure math; the
            // paddings and minimum sizes below use the same clamp.
            field = max(0f, value)
            requestLayout()
            invalidate()
        }

    public var textVerticalPadding: Float = dp(8)
        set(value) {
            field = max(0f, value)
            requestLayout()
            invalidate()
        }

    public var textHorizontalPadding: Float = dp(8)
        set(value) {
            field = max(0f, value)
            requestLayout()
            invalidate()
        }

    // Accepts the attribute value (1 = center, 2 = end, otherwise start) or Gravity.CENTER / Gravity.END, and stores the matching Gravity
    public var textGravity: Int = Gravity.CENTER
        set(value) {
            field = when (value) {
                1, Gravity.CENTER -> Gravity.CENTER
                2, Gravity.END -> Gravity.END
                else -> Gravity.START
            }
            invalidate()
        }

    public var textAppearance: Int = android.R.style.TextAppearance_DeviceDefault
        set(value) {
            field = value
            // Only this TextView's paint matters: its text size feeds onMeasure's height and its
            // metrics feed measureText in both passes.
            TextViewCompat.setTextAppearance(labelView, value)
            requestLayout()
            invalidate()
        }

    public var textColor: Int = Color.WHITE
        set(value) {
            field = value
            invalidate()
        }

    public var textColorInverse: Int = Color.BLACK
        set(value) {
            field = value
            invalidate()
        }

    public var minWidth: Float = dp(24)
        set(value) {
            field = max(0f, value)
            requestLayout()
            invalidate()
        }

    public var minHeight: Float = dp(24)
        set(value) {
            field = max(0f, value)
            requestLayout()
            invalidate()
        }

    public var strokeWidth: Float
        get() = strokePaint.strokeWidth
        set(value) {
            strokePaint.strokeWidth = value
            requestLayout()
            invalidate()
        }

    public var strokeColor: Int
        get() = strokePaint.color
        set(value) {
            strokePaint.color = value
            invalidate()
        }

    public var fillDrawable: Drawable? = null

    @JvmOverloads
    public constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : super(context, attrs, defStyleAttr, defStyleRes) {
        // Created first because the textAppearance setter, run below while reading attributes,
        // writes into labelView; the paints are likewise built before the stroke setters touch
        // strokePaint.
        labelView = TextView(context, attrs, defStyleAttr, defStyleRes)
        fillPaint = Paint()
        strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
            it.style = Paint.Style.STROKE
            it.color = Color.WHITE
            it.strokeWidth = dp(2)
        }

        val styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ColorBoxView, defStyleAttr, defStyleRes)

        // With no gravity attribute, getInt returns 0, which the setter maps to Gravity.START, so
        // the CENTER initializer holds only until here; cornerRadius and the paddings likewise
        // drop to 0 unless given.
        textGravity = styledAttributes.getInt(R.styleable.ColorBoxView_colorBoxTextGravity, 0)
        cornerRadius = styledAttributes.getDimension(R.styleable.ColorBoxView_colorBoxCornerRadius, 0f)
        textVerticalPadding = styledAttributes.getDimension(R.styleable.ColorBoxView_colorBoxTextVerticalPadding, 0f)
        textHorizontalPadding = styledAttributes.getDimension(R.styleable.ColorBoxView_colorBoxTextHorizontalPadding, 0f)
        textAppearance = styledAttributes.getResourceId(R.styleable.ColorBoxView_colorBoxTextAppearance, android.R.style.TextAppearance_DeviceDefault)
        textColor = styledAttributes.getColor(R.styleable.ColorBoxView_colorBoxTextColor, Color.WHITE)
        textColorInverse = styledAttributes.getColor(R.styleable.ColorBoxView_colorBoxTextColorInverse, Color.BLACK)
        minWidth = styledAttributes.getDimension(R.styleable.ColorBoxView_colorBoxMinWidth, dp(24))
        minHeight = styledAttributes.getDimension(R.styleable.ColorBoxView_colorBoxMinHeight, dp(24))
        strokeWidth = styledAttributes.getDimension(R.styleable.ColorBoxView_colorBoxStrokeWidth, dp(2))
        strokeColor = styledAttributes.getColor(R.styleable.ColorBoxView_colorBoxStrokeColor, Color.WHITE)

        styledAttributes.recycle()
    }

    private fun contentHeight() = measuredHeight - paddingTop - paddingBottom.toFloat()

    /**
     * For example, 300 wide with 10 padding on each side and 4 colors gives 280 / 4 = 70 per cell.
     */
    private fun cellWidth() = (measuredWidth - paddingLeft - paddingRight) / colors.size.toFloat()

    // Custom label if one was set for this index, otherwise a text built from the color
    private fun buildLabels() = colors.mapIndexed { idx, color ->
        labels.getOrNull(idx) ?: color.toArgbString()
    }

    public fun getColors(): Array<Int> = colors;

    public fun setColors(vararg newColors: Int) {
        colors = newColors.toTypedArray()
        requestLayout()
        invalidate()
    }

    public fun setLabels(vararg newLabels: String) {
        labels = newLabels.toList().toTypedArray()
        requestLayout()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        // Moves the origin to the padding corner so the clip and cells start at 0,0; the second
        // save lets the clip be dropped before the stroke while this translation stays.
        canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
        canvas.save()
        // Rebuilt each frame so the clip follows the current colors and cornerRadius without
        // waiting for a size change.
        updateClipPath()
        canvas.clipPath(clipPath)

        fillDrawable?.draw(canvas)

        val cellWidth = cellWidth()
        val contentHeight = contentHeight()

        colors.forEachIndexed { idx, color ->
            val left = cellWidth * idx
            val right = cellWidth * (idx + 1)
            fillPaint.color = color
            canvas.drawRect(left, 0f, right, contentHeight, fillPaint)

            val textPaint = labelView.paint

            val label = buildLabels().getOrNull(idx) ?: ""
            // Set on labelView's paint, which drawText below also uses, so each label gets the
            // contrast color of its own cell.
            textPaint.color = getContrastColor(color, textColor, textColorInverse)
            val textWidth = textPaint.measureText(label)

            // With cellWidth 70, textWidth 40 and padding 8: CENTER gives left + 15 and ignores
            // padding, END gives left + 22, START gives left + 8.
            val textX = left + when (textGravity) {
                Gravity.CENTER -> (cellWidth - textWidth) / 2f
                Gravity.END -> cellWidth - textWidth - textHorizontalPadding
                else -> textHorizontalPadding
            }
            // Centers the glyph box vertically; ascent is negative, so ascent -30 and descent 8
            // put the baseline 11 px below the middle.
            val textY = (contentHeight / 2) - ((textPaint.descent() + textPaint.ascent()) / 2.0f)

            canvas.drawText(label, textX, textY, labelView.paint)
        }
        // Drops the clip so the outline stroke, which straddles the rounded edge, is not cut by
        // it.
        canvas.restore()
        if (strokePaint.strokeWidth > 0) {
            val width = cellWidth() * colors.size
            val height = contentHeight()
            canvas.drawRoundRect(0f, 0f, width, height, cornerRadius, cornerRadius, strokePaint)
        }
        canvas.restore()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val maxLabelWidth = buildLabels().map {
            labelView.paint.measureText(it)
        }.maxOrNull() ?: 0f

        // Each cell gets the widest label's width: labels 50 wide, padding 8 and 3 colors give (50
        // + 16) * 3 = 198, plus the view's side padding.
        val contentMinW = (maxLabelWidth + (textHorizontalPadding * 2)) * colors.size + (paddingLeft + paddingRight)
        // Both stroke sides are added, e.g. 198 + 2 * 2 = 202; the larger of that and minWidth is
        // truncated to whole pixels.
        val minWidthInt = max(minWidth, contentMinW + 2 * strokePaint.strokeWidth).toInt()
        val contentMinH = labelView.paint.textSize + (paddingTop + paddingBottom) + (textVerticalPadding * 2)
        val minHeightInt = max(minHeight, contentMinH + 2 * strokePaint.strokeWidth).toInt()
        setMeasuredDimension(
            resolveMeasuredSize(minWidthInt, widthMeasureSpec),
            resolveMeasuredSize(minHeightInt, heightMeasureSpec)
        )
    }

    /**
     * EXACTLY returns the parent's size, AT_MOST caps the desired size by it, and any other mode
     * returns the desired size.
     */
    private fun resolveMeasuredSize(size: Int, measureSpec: Int): Int {
        val mode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        return when (mode) {
            MeasureSpec.EXACTLY -> specSize
            MeasureSpec.AT_MOST -> min(size, specSize)
            else -> size
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The drawable bounds are only rebuilt here. They follow colors and padding as they were
        // at the last size change.
        updateClipPath()
        // Any fillDrawable assigned from outside is replaced here; the full-size bounds are
        // overwritten at once by updateDrawableBounds with the content area.
        fillDrawable = CheckerboardDrawable().apply {
            setBounds(0, 0, measuredWidth, measuredHeight)
        }
        updateDrawableBounds()
    }

    private fun updateClipPath() {
        clipPath.reset()

        clipPath.addRoundRect(
            0f,
            0f,
            cellWidth() * colors.size,
            contentHeight(),
            cornerRadius,
            cornerRadius,
            Path.Direction.CW
        )
    }

    private fun updateDrawableBounds() {
        fillDrawable?.setBounds(0, 0, (cellWidth() * colors.size).toInt(), contentHeight().toInt())
    }
}
