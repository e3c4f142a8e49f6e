/*
 * Shows a saturation/value square for the hue of selectedColor and lets a touch pick saturation
 * from x and value from y. The background is a vertical white-to-black gradient multiplied by a
 * horizontal white-to-pure-hue gradient, rebuilt when the bounds or the selected color change.
 * Each touch clamps the point into the box, moves the round marker there, stores the new
 * saturation and value while keeping the hue, and then calls onColorChangedListener.
 */
package org.lansaza.lib.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ComposeShader
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import app.color.HsvColor
import app.color.toArgb
import app.color.toHsvColor

import org.lansaza.lib.R
import org.lansaza.lib.extensions.dpToPx as dp

class ColorPickerSVBoxView : View {

    private val boxRect = RectF()
    private val bgPaint: Paint
    private val pointRect = RectF()
    private val pointPaint: Paint
    private val pointStrokePaint: Paint

    var onColorChangedListener: ((color: HsvColor) -> Unit)? = null

    /**
     * Recolors the marker and rebuilds the background for the new hue but leaves the marker in
     * place; only selectAt moves it, so pointRect is empty until the first touch.
     */
    var selectedColor: HsvColor = Color.CYAN.toHsvColor()
        set(value) {
            field = value
            pointPaint.color = value.toArgb()
            updateShader()
            invalidate()
        }

    var pointSize: Float = dp(10)
        set(value) {
            field = value
            invalidate()
        }

    var cornerRadius: Float = 0f
        set(value) {
            // When run from the constructor, the measured size is still 0, so onSizeChanged later
            // recomputes boxRect.
            field = value
            updateBounds()
            updateShader()
            invalidate()
        }

    var strokeWidth: Float
        get() = pointStrokePaint.strokeWidth
        set(value) {
            pointStrokePaint.strokeWidth = value
            invalidate()
        }

    var strokeColor: Int
        get() = pointStrokePaint.color
        set(value) {
            pointStrokePaint.color = value
            invalidate()
        }

    @JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : super(
        context,
        attributeSet,
        defStyleAttr,
        defStyleRes
    ) {
        // Built before the setters below run, since the cornerRadius and selectedColor setters
        // write into these paints.
        bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
        }
        pointPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        pointStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = dp(2)
            color = Color.WHITE
        }
        // Compose shaders need software rendering
        setLayerType(LAYER_TYPE_SOFTWARE, null)

        val styledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.ColorPickerSVBoxView, defStyleAttr, defStyleRes)
        cornerRadius = styledAttributes.getDimension(R.styleable.ColorPickerSVBoxView_colorPickerCornerRadius, dp(10))

        strokeColor = styledAttributes.getColor(R.styleable.ColorPickerSVBoxView_colorPickerPointStrokeColor, Color.WHITE)
        strokeWidth = styledAttributes.getDimension(R.styleable.ColorPickerSVBoxView_colorPickerPointStrokeWidth, dp(2))
        pointSize = styledAttributes.getDimension(R.styleable.ColorPickerSVBoxView_colorPickerPointSize, dp(10))

        selectedColor = styledAttributes.getColor(R.styleable.ColorPickerSVBoxView_colorPickerColor, Color.CYAN)
            .toHsvColor()

        styledAttributes.recycle()
    }

    // Background: white-to-black vertically, multiplied with white-to-pure-hue horizontally
    private fun updateShader() {
        // CLAMP keeps the end colors beyond the gradient ends.
        val verticalShader = LinearGradient(
            0f,
            boxRect.top,
            0f,
            boxRect.bottom,
            Color.WHITE, Color.BLACK,
            Shader.TileMode.CLAMP
        )

        val topColor = selectedColor.copy(
            saturation = 1f,
            value = 1f
        ).toArgb()
        val horizontalShader = LinearGradient(
            boxRect.left,
            0f,
            boxRect.right,
            0f,
            Color.WHITE,
            topColor,
            Shader.TileMode.CLAMP
        )

        // MULTIPLY scales the channels: the top row runs from white to the pure hue and the bottom
        // row is black throughout; for red, the middle of the right edge is about (128, 0, 0).
        bgPaint.shader = ComposeShader(
            verticalShader, horizontalShader, PorterDuff.Mode.MULTIPLY
        )
    }

    private fun updateBounds() {
        boxRect.set(
            paddingLeft.toFloat(), paddingTop.toFloat(),
            (measuredWidth - paddingRight).toFloat(),
            (measuredHeight - paddingBottom).toFloat()
        )
        updateShader()
    }

    private fun selectAt(x: Float, y: Float) {
        // Share of the box width from its left edge, clamped: width 200, paddingLeft 10 and x 60
        // give 50 / 200 = 0.25.
        val saturation =
            ((1f / boxRect.width()) * (x - paddingLeft)).coerceIn(
                0f,
                1f
            )
        // Inverted so the top edge gives value 1 and the bottom gives 0, matching the vertical
        // gradient.
        val value =
            1f - ((1f / boxRect.height()) * (y - paddingTop)).coerceIn(
                0f,
                1f
            )

        // Clamping the marker center keeps it on the box edge when a drag leaves the view.
        val fixedX =
            x.coerceIn(paddingLeft.toFloat(), boxRect.width() + paddingLeft)
        val fixedY =
            y.coerceIn(paddingTop.toFloat(), boxRect.height() + paddingTop)
        pointRect.set(
            fixedX - pointSize / 2f,
            fixedY - pointSize / 2f,
            fixedX + pointSize / 2f,
            fixedY + pointSize / 2f
        )
        // The setter runs here, so the marker color and shader are updated before the listener
        // sees the color.
        selectedColor = selectedColor.copy(saturation = saturation, value = value)
        onColorChangedListener?.invoke(selectedColor)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRoundRect(boxRect, cornerRadius, cornerRadius, bgPaint)
        canvas.drawOval(pointRect, pointPaint)
        canvas.drawOval(pointRect, pointStrokePaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateBounds()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        requestFocus()
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_SCROLL -> {
                selectAt(event.x, event.y)
            }
        }
        // Returns true for every event so the view keeps receiving the gesture after ACTION_DOWN.
        return true
    }

}
