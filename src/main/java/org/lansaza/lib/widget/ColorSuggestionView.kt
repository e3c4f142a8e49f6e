/*
 * Draws a single color swatch: a rounded box of boxWidth by boxHeight that shows boxColor with its
 * own alpha over a checkerboard, with the left half repainted fully opaque and an outline around
 * it. Size and stroke come from XML attributes, and every setter acts only when the value changes.
 * The overridden invalidate copies the colors and stroke width into the paints. onSizeChanged
 * rebuilds the box bounds and checkerboard, then the clip paths, in that order, because the paths
 * read the bounds.
 */
package org.lansaza.lib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import org.lansaza.lib.R
import org.lansaza.lib.extensions.dpToPx as dp
import org.lansaza.lib.extensions.withAlpha

class ColorSuggestionView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : View(context, attrs, defStyleAttr, defStyleRes) {

	/**
	 * Created in updateBounds at the measured size and clipped to the rounded box when drawn.
	 */
	private var checkerDrawable: CheckerboardDrawable? = null
    private val bounds = RectF()
	/**
	 * Left-half rectangle that clips the opaque copy of the color.
	 */
	private val overlayClipPath = Path()
	private val clipPath = Path()
	private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
	private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
		style = Paint.Style.STROKE
		strokeWidth = 1f
	}

	/**
	 * The new box size takes effect through requestLayout and onSizeChanged, once the measured
	 * size actually changes.
	 */
	var boxHeight = dp(32)
		set(value) {
			if (field != value) {
				field = value
				requestLayout()
				invalidate()
			}
		}

	var boxWidth = dp(32)
		set(value) {
			if (field != value) {
				field = value
				requestLayout()
				invalidate()
			}
		}

	/**
	 * Calls updatePath at once so the rounded clip matches the new radius. Before the first layout
	 * the bounds are empty, and onSizeChanged redoes the path.
	 */
	var cornerRadius = dp(8)
        set(value) {
            if (field != value) {
                field = value
                updatePath()
                requestLayout()
                invalidate()
            }
        }

	/**
	 * Reserved on every side by onMeasure, and used as the outline thickness through invalidate.
	 */
	var strokeSize = dp(1)
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
                invalidate()
            }
        }

	/**
	 * init reads no attribute for this color; it is set only through the property.
	 */
	@ColorInt
    var boxColor: Int = Color.parseColor("#55AABB00")
        set(value) {
            if (field != value) {
                field = value
                invalidate()
            }
        }

	@ColorInt
    var strokeColor: Int = Color.GRAY
        set(value) {
            if (field != value) {
                field = value
                invalidate()
            }
        }

    init {
		setLayerType(View.LAYER_TYPE_SOFTWARE, null)
		val ta = context.obtainStyledAttributes(attrs, R.styleable.ColorSuggestionView,
				defStyleAttr, defStyleRes)
		boxWidth = ta.getDimension(R.styleable.ColorSuggestionView_colorSuggestionBoxWidth, dp(32))
		boxHeight = ta.getDimension(R.styleable.ColorSuggestionView_colorSuggestionBoxHeight, dp(32))
		strokeSize = ta.getDimension(R.styleable.ColorSuggestionView_colorSuggestionStrokeSize, dp(1))
		strokeColor = ta.getColor(R.styleable.ColorSuggestionView_colorSuggestionStrokeColor, Color.GRAY)
		cornerRadius = ta.getDimension(R.styleable.ColorSuggestionView_colorSuggestionBoxCornerRadius, dp(8))
		ta.recycle()
		invalidate()
	}

	private fun updatePath() {
		overlayClipPath.reset()
		overlayClipPath.addRect(0f, 0f, boxWidth / 2f, boxHeight, Path.Direction.CW)
		clipPath.reset()
		// Reads bounds, so updateBounds must run first.
		clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW)
	}

	private fun updateBounds() {
		bounds.set(0f, 0f, boxWidth, boxHeight)
		checkerDrawable = CheckerboardDrawable().apply {
			setBounds(0, 0, measuredWidth, measuredHeight)
		}
	}

	/**
	 * Every setter calls invalidate, so overriding it keeps the paints in step with the properties
	 * before the next draw.
	 */
	override fun invalidate() {
		super.invalidate()
		fillPaint.color = boxColor
		strokePaint.color = strokeColor
		strokePaint.strokeWidth = strokeSize
	}

	override fun onDraw(canvas: Canvas) {
		canvas.save()
		// Shifting by strokeSize leaves room for the outline, which is centred on the box edge and
		// extends half its width outside.
		canvas.translate(paddingLeft + strokeSize, paddingTop + strokeSize)
		canvas.save()
		canvas.clipPath(clipPath)
		checkerDrawable?.draw(canvas)
		canvas.restore()
		canvas.save()
		// Reset on each draw because the opaque pass below leaves fillPaint opaque.
		fillPaint.color = boxColor
		canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint)
		canvas.restore()
		canvas.save()
		canvas.clipPath(overlayClipPath)
		// Left half shows the color fully opaque
		fillPaint.color = boxColor.withAlpha(255)
		canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint)
		canvas.restore()
        // The outline is drawn last and unclipped, over both fills.
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, strokePaint)
		canvas.restore()
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec)
		// Box plus strokeSize on each side plus padding, without consulting the measure specs. The
		// defaults of a 32dp box and 1dp stroke give 34dp plus padding.
		setMeasuredDimension(
				(strokeSize * 2f + boxWidth + paddingLeft + paddingRight).toInt(),
				(strokeSize * 2f + boxHeight + paddingTop + paddingBottom).toInt())
	}

	override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
		super.onSizeChanged(w, h, oldw, oldh)
		// Bounds must be set before updatePath builds the rounded clip from them.
		updateBounds()
		updatePath()
	}
}
