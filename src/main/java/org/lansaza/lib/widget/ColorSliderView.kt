/*
 * Draws a horizontal color slider: a rounded track filled with either a two-color gradient or a
 * full hue spectrum over a checkerboard, outlined by a stroke, with a rounded handle placed at a
 * 0..1 position along it. Sizes and colors are read from XML attributes in init and can be changed
 * later through properties whose setters clamp values, rebuild the shader, and request layout or a
 * redraw. onSizeChanged computes the track bounds, clip path and shader, so the gradient only
 * matches the track once the view has been laid out. Touches set the pressed state used to pick
 * the handle color and move the position, reporting each change to the listener.
 */
package org.lansaza.lib.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import org.lansaza.lib.R
import org.lansaza.lib.extensions.dpToPx as dp

class ColorSliderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : View(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Any value other than COLOR_MODE_GRADIENT (0) selects the hue spectrum in updateShader. The
     * default of 0 draws startColor to endColor, and the setter rebuilds the shader immediately.
     */
    @SourceRetained
    var colorMode: Int = 0
        set(value) {
            field = value
            updateShader()
            invalidate()
        }

    companion object {
        const val COLOR_MODE_HUE = 0x1
        const val COLOR_MODE_GRADIENT = 0x0

        // One color per degree of the hue circle, full saturation and value
        private val hueColorsMap: IntArray by lazy {
            val hsv = floatArrayOf(0f, 1f, 1f)
            (0..360).map {
                hsv[0] = it.toFloat()
                Color.HSVToColor(hsv)
            }.toIntArray()
        }

        /**
         * Marker annotation kept only in source; it has no effect on compiled code or at runtime.
         */
        @Retention(AnnotationRetention.SOURCE)
        annotation class SourceRetained
    }

    /**
     * Drawn under the gradient so that transparent parts of the gradient show a checkerboard; it
     * stays null until the first onSizeChanged.
     */
    private var checkerDrawable: Drawable? = null
    /**
     * Called with the new 0..1 position only from touch handling, and only when the value actually
     * changes. Setting position in code does not call it.
     */
    var onPositionChangeListener: ((position: Float) -> Unit)? = null
    private val clipPath = Path()
    private val gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = dp(1)
    }
    /**
     * Fills the handle; its strokeWidth field also stores handleCornerRadius.
     */
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var pressed = false
    private val bounds = RectF()

    /**
     * Only used in measurement, where twice this plus trackHeight competes with handleHeight for
     * the measured height. The outline thickness comes from strokeWidth.
     */
    var strokeSize = dp(4)
        set(value) {
            field = value.coerceAtLeast(0f)
            requestLayout()
            invalidate()
        }

    var trackHeight = dp(30)
        set(value) {
            field = value.coerceAtLeast(1f)
            requestLayout()
            invalidate()
        }

    /**
     * Rebuilds bounds and the clip path right away, because the radius is baked into clipPath.
     */
    var cornerRadius = dp(8)
        set(value) {
            field = value.coerceAtLeast(0f)
            updateBounds()
            invalidate()
        }

    /**
     * Affects only drawing, not the measured size, so no layout is requested.
     */
    var handleWidth = dp(8)
        set(value) {
            field = value.coerceAtLeast(1f)
            invalidate()
        }

    var handleHeight = dp(40)
        set(value) {
            field = value.coerceAtLeast(1f)
            requestLayout()
            invalidate()
        }

    /**
     * Backed by handlePaint.strokeWidth rather than a field; handlePaint is used only with
     * drawRoundRect in its default fill style.
     */
    var handleCornerRadius: Float
        get() = handlePaint.strokeWidth
        set(value) {
            handlePaint.strokeWidth = value.coerceAtLeast(0f)
            requestLayout()
            invalidate()
        }

    var handleColor: ColorStateList = ColorStateList.valueOf(Color.WHITE)
        set(value) {
            field = value
            invalidate()
        }

    var startColor: Int = Color.TRANSPARENT
        set(value) {
            field = value
            updateShader()
            invalidate()
        }

    var endColor: Int = Color.CYAN
        set(value) {
            field = value
            updateShader()
            invalidate()
        }

    var strokeColor: Int
        get() = strokePaint.color
        set(value) {
            strokePaint.color = value
            invalidate()
        }

    var strokeWidth: Float
        get() = strokePaint.strokeWidth
        set(value) {
            strokePaint.strokeWidth = value
            requestLayout()
            invalidate()
        }

    /**
     * Fraction of the track width where the handle centre sits, clamped to 0..1; for example, 1.7
     * becomes 1.
     */
    var position = 1f
        set(value) {
            field = value.coerceIn(0f, 1f)
            invalidate()
        }

    /**
     * Drawable state passed to handleColor; it holds state_pressed while a touch is down and is
     * empty otherwise.
     */
    private var stateSet = IntArray(0)

    init {
        // Renders in a software layer, so the clipPath calls during drawing go through the
        // software canvas.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        val ta = context.obtainStyledAttributes(attrs, R.styleable.ColorSliderView, defStyleAttr, defStyleRes)
        strokeSize = ta.getDimension(R.styleable.ColorSliderView_sliderStrokeSize, dp(1))
        trackHeight = ta.getDimension(R.styleable.ColorSliderView_sliderSize, dp(12))
        cornerRadius = ta.getDimension(R.styleable.ColorSliderView_sliderCornerRadius, dp(4))
        handleWidth = ta.getDimension(R.styleable.ColorSliderView_sliderHandleWidth, dp(12))
        handleHeight = ta.getDimension(R.styleable.ColorSliderView_sliderHandleHeight, dp(24))
        handleCornerRadius = ta.getDimension(R.styleable.ColorSliderView_sliderHandleCornerRadius, dp(4))
        handleColor = ta.getColorStateList(R.styleable.ColorSliderView_sliderHandleColor) ?: ColorStateList.valueOf(Color.WHITE)
        strokeColor = ta.getColor(R.styleable.ColorSliderView_sliderStrokeColor, Color.WHITE)
        strokeWidth = ta.getDimension(R.styleable.ColorSliderView_sliderStrokeWidth, dp(1))

        startColor = ta.getColor(R.styleable.ColorSliderView_sliderStartColor, Color.TRANSPARENT)
        endColor = ta.getColor(R.styleable.ColorSliderView_sliderEndColor, Color.CYAN)
        // The attribute is read as an integer, so after clamping XML can only give 0 or 1 (3
        // becomes 1, and -2 becomes 0).
        position = ta.getInt(R.styleable.ColorSliderView_sliderPosition, 0).toFloat()
        colorMode = ta.getInt(R.styleable.ColorSliderView_sliderColorMode, 0)
        ta.recycle()
    }

    private fun drawHandle(canvas: Canvas) {
        handlePaint.color = handleColor.getColorForState(stateSet, handleColor.defaultColor)
        canvas.save()
        // Moves the origin to the left padding and the vertical middle of the view, then right by
        // position times the track width. With a 200 px track and position 0.25, the handle centre
        // sits 50 px right of the padding.
        canvas.translate(paddingLeft.toFloat(), measuredHeight / 2f)
        canvas.translate(bounds.width() * position, 0f)
        // The handle rectangle is centred on the shifted origin.
        canvas.drawRoundRect(
                -handleWidth / 2,
                -handleHeight / 2,
                handleWidth / 2,
                handleHeight / 2,
                handleCornerRadius,
                handleCornerRadius,
                handlePaint
        )
        canvas.restore()
    }

    private fun drawTrack(canvas: Canvas) {
        canvas.save()
        // The clip confines the checkerboard and gradient to the rounded track. The outline is
        // drawn after restore so the clip does not cut it.
        canvas.clipPath(clipPath)
        checkerDrawable?.draw(canvas)
        canvas.drawRect(bounds, gradientPaint)
        canvas.restore()
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, strokePaint)
    }

    private fun updateShader() {
        // Uses the current bounds, which are empty before the first layout, so updateBounds
        // rebuilds the shader again once the size is known.
        gradientPaint.shader = if (colorMode == COLOR_MODE_GRADIENT) {
            LinearGradient(bounds.left, bounds.centerY(), bounds.right, bounds.centerY(),
                startColor, endColor, Shader.TileMode.CLAMP)
        } else {
            // Null positions spread the 361 hue colors evenly across the track width.
            LinearGradient(bounds.left, bounds.centerY(), bounds.right, bounds.centerY(),
                hueColorsMap, null, Shader.TileMode.CLAMP)
        }
    }

    private fun updateBounds() {
        // The track spans the padded width and starts at the top padding with height trackHeight,
        // while the handle is centred on the view's vertical middle.
        bounds.set(
                paddingLeft.toFloat(),
                paddingTop.toFloat(),
                (measuredWidth - paddingRight).toFloat(),
                paddingTop + trackHeight)
        clipPath.apply {
            reset()
            addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW)
        }
        // Applies only to a drawable that already exists. onSizeChanged then replaces it with one
        // covering the whole view, and the clip confines that one to the track.
        checkerDrawable?.setBounds(bounds.left.toInt(), bounds.top.toInt(), bounds.right.toInt(), bounds.bottom.toInt())
        updateShader()
    }

    override fun onDraw(canvas: Canvas) {
        drawTrack(canvas)
        drawHandle(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Height is the larger of handleHeight and trackHeight plus strokeSize on each side, plus
        // vertical padding. With the init defaults (handle 24dp, track 12dp, stroke 1dp) that
        // gives 24dp plus padding. The width measure spec is passed through as given.
        setMeasuredDimension(widthMeasureSpec,
                (Math.max(handleHeight, strokeSize * 2 + trackHeight) + paddingTop + paddingBottom).toInt())
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Bounds, clip path and shader depend on the measured width, so they are rebuilt here
        // before the new checkerboard is created.
        updateBounds()
        checkerDrawable = CheckerboardDrawable().apply {
            setBounds(0, 0, w, h)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when {
            // The pressed state switches handleColor to its pressed color on the next draw.
            event.action == MotionEvent.ACTION_DOWN -> {
                pressed = true
                stateSet = intArrayOf(android.R.attr.state_pressed)
            }
            event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL -> {
                pressed = false
                stateSet = intArrayOf()
            }
        }
        // DOWN is included so that a tap jumps the handle to the touch point at once.
        if (pressed && (event.action == MotionEvent.ACTION_MOVE || event.action == MotionEvent.ACTION_SCROLL || event.action == MotionEvent.ACTION_DOWN)) {
            val sep = 1 / bounds.width()
            // Maps x to a fraction of the track width measured from the left padding. With
            // paddingLeft 16, width 200 and x 116, pos is 0.5; touches outside the track clamp to
            // 0 or 1.
            val pos = ((event.x - paddingLeft) * sep).coerceIn(0f, 1f)
            // The listener fires only on real changes, so repeated moves to the same spot are not
            // reported.
            if (pos != position) {
                position = pos
                onPositionChangeListener?.invoke(position)
            }
        }
        // Every event is consumed so that MOVE and UP keep arriving after DOWN.
        return true
    }
}
