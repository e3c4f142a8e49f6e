/*
 * Draws a color picker made of a hue ring around a circle whose saturation/brightness square is
 * shaded by a gradient, with one round pointer on each. The selected color lives in the hue,
 * saturation, brightness and alpha fields, and `color` is rebuilt from them on every read. Touches
 * are turned into coordinates relative to the view center, sent to the ring or the circle, and
 * `notifyColorChanged` then recomputes the geometry, shaders and paints, redraws, and calls the
 * listener. All the rects are centered on the origin, and each draw method moves the canvas to the
 * view center first, so the size-dependent layout is redone in `onSizeChanged`.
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
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorInt

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

import org.lansaza.lib.R
import org.lansaza.lib.extensions.dpToPx
import org.lansaza.lib.extensions.withAlpha

/**
 * A Color Picker for Android
 */
class ColorPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : View(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * The sweep is centered at the origin because drawing happens on a canvas moved to the view
     * center, and with no positions its 361 colors are spread evenly, so the hue at any screen
     * angle matches where `updateHuePointer` puts that hue.
     */
    private val wheelPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        shader = SweepGradient(0f, 0f, HUE_COLORS_MAP, null)
        style = Paint.Style.STROKE
        strokeWidth = 30.dpToPx()
    }
    private val huePointerPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val pointerStrokePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2.dpToPx()
        this.color = Color.WHITE
    }
    private val centerPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = Color.WHITE
    }
    private val colorPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val wheelRect = RectF()
    private val huePointerRect = RectF()
    private val centerRect = RectF()
    private val satValSquareRect = RectF()
    private val satValPointerRect = RectF()

    /**
     * The size of both points in pixels.
     */
    var pointSize: Float = 10.dpToPx()
        set(value) {
            field = value
            layoutRects()
            updatePositions()
            invalidate()
        }

    /**
     * The padding value around the SatVal circle in pixels.
     */
    var satValPadding: Float = 10.dpToPx()
        set(value) {
            field = value
            layoutRects()
            updatePositions()
            updateShaders()
            invalidate()
        }

    /**
     * Alpha is kept on the 0..255 scale apart from the HSV fields, since `colorToHSV` drops it.
     */
    private var alpha = 255f

    /**
     * The current color.
     */
    @ColorInt
    var color: Int = Color.CYAN
        get() = buildColor()
        set(value) {
            // Alpha is stored before `current` is built, so the comparison below only sees RGB. A
            // change of alpha alone updates this field but neither redraws nor calls the listener.
            alpha = Color.alpha(value).toFloat()
            val current = buildColor()
            field = value
            // The defaults (hue 360, saturation 0, brightness 0) build black, so the first
            // non-black value set from `init` always takes this branch and moves both pointers
            // with `updatePoints = true`.
            if (current.withAlpha(255) != value.withAlpha(255)) {
                synchronized(hsv) {
                    Color.colorToHSV(value, hsv)
                    hue = hsv[0]
                    saturation = hsv[1]
                    brightness = hsv[2]
                }
                notifyColorChanged(true)
            }
        }

    private var hue = 360f
    private var saturation = 0f
    private var brightness = 0f
    /**
     * Scratch array shared by `buildColor` and the `color` setter, and both lock on it while they
     * use it.
     */
    private val hsv = FloatArray(3)
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL, so one gesture edits only the
     * ring or only the circle.
     */
    private var touchMode = MODE_NONE

    /**
     * The stroke color of the selector circles.
     */
    var pointStrokeColor: Int
        get() = pointerStrokePaint.color
        set(value) {
            // The stroke does not change any rect, so only a redraw is needed, unlike the size
            // setters that also lay the view out again.
            pointerStrokePaint.color = value
            invalidate()
        }

    /**
     * The stroke width of the selector circles. Default value is 2dp.
     */
    var pointStrokeWidth: Float
        get() = pointerStrokePaint.strokeWidth
        set(value) {
            pointerStrokePaint.strokeWidth = value
            invalidate()
        }

    /**
     * The main wheel width.
     */
    var wheelWidth: Float
        get() = wheelPaint.strokeWidth
        set(value) {
            wheelPaint.strokeWidth = value
            layoutRects()
            updatePositions()
            updateShaders()
            invalidate()
        }

    /**
     * Listener notified when the color selected by the user has changed.
     */
    var onColorChangedListener: ((Int) -> Unit)? = null

    init {
        // Drawing is done in software for this view, which is where `centerPaint`'s composed
        // shader is rendered.
        setLayerType(LAYER_TYPE_SOFTWARE, null)

        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.ColorPickerView,
            defStyleAttr,
            defStyleRes
        )

        wheelWidth = typedArray.getDimension(
            R.styleable.ColorPickerView_colorPickerWheelSize,
            30.dpToPx()
        )
        satValPadding = typedArray.getDimension(
            R.styleable.ColorPickerView_colorPickerSatValCirclePadding,
            10.dpToPx()
        )
        pointStrokeColor = typedArray.getColor(
            R.styleable.ColorPickerView_colorPickerPointStrokeColor,
            Color.WHITE
        )
        pointStrokeWidth = typedArray.getDimension(
            R.styleable.ColorPickerView_colorPickerPointStrokeWidth,
            2.dpToPx()
        )
        pointSize = typedArray.getDimension(
            R.styleable.ColorPickerView_colorPickerPointSize,
            10.dpToPx()
        )
        // The color is read last, so its `notifyColorChanged` runs after all the sizes above are
        // in place.
        color = typedArray.getColor(R.styleable.ColorPickerView_colorPickerColor, Color.CYAN)
        typedArray.recycle()
    }

    private fun drawWheel(canvas: Canvas) {
        canvas.save()
        canvas.translate(measuredWidth / 2f, measuredHeight / 2f)

        // The stroke is centered on radius r, so with a content size of 300 and a width of 30 it
        // covers distances 120 to 150 from the center and its outer edge meets the content edge.
        canvas.drawOval(wheelRect, wheelPaint)

        canvas.restore()
    }

    private fun drawCenter(canvas: Canvas) {
        canvas.save()
        canvas.translate(measuredWidth / 2f, measuredHeight / 2f)

        canvas.drawOval(centerRect, centerPaint)

        canvas.restore()
    }

    private fun drawHandles(canvas: Canvas) {
        canvas.save()
        canvas.translate(measuredWidth / 2f, measuredHeight / 2f)

        // Each pointer is filled first and then outlined, so the stroke stays visible over the
        // fill.
        canvas.drawOval(huePointerRect, huePointerPaint)
        canvas.drawOval(huePointerRect, pointerStrokePaint)

        canvas.drawOval(satValPointerRect, colorPaint)
        canvas.drawOval(satValPointerRect, pointerStrokePaint)

        canvas.restore()
    }

    /**
     * Returns the color defined by its hue, saturation and value with the alpha chanel
     */
    @ColorInt
    private fun buildColor(
        newAlpha: Float? = null,
        newHue: Float? = null,
        newSat: Float? = null,
        newVal: Float? = null
    ): Int =
        synchronized(hsv) {
            hsv[0] = newHue ?: hue
            hsv[1] = newSat ?: saturation
            hsv[2] = newVal ?: brightness
            // The float alpha is truncated and clamped to 0..255 before it goes into the packed
            // color.
            Color.HSVToColor((newAlpha ?: alpha).toInt().coerceIn(0, 255), hsv)
        }

    private val contentSize: Float
        get() = min(
            (measuredWidth - paddingLeft - paddingRight),
            (measuredHeight - paddingTop - paddingBottom)
        ).toFloat()

    /**
     * Calculate the size and position of all the view elements
     */
    private fun layoutRects() {
        // Example: a content size of 300, a wheelWidth of 30 and a satValPadding of 10 give dr
        // 150, r 135 and drs 110, so the circle's radius is 110.
        val dr = contentSize / 2f
        val r = dr - wheelWidth / 2
        wheelRect.set(-r, -r, r, r)
        val drs = dr - satValPadding - wheelWidth
        centerRect.set(-drs, -drs,  drs,  drs)
        updateShaders()
    }

    /**
     * Update the position of the Hue and Sat/Val selector
     */
    private fun updatePositions() {
        updateSatValPointer()
        updateHuePointer()
    }

    /**
     * Update the position of the Hue selector
     */
    private fun updateHuePointer() {
        val dradius = (contentSize / 2f) - (wheelWidth / 2)
        val hueRad = Math.toRadians(hue.toDouble())
        val x = (dradius * cos(hueRad)).toFloat()
        val y = (dradius * sin(hueRad)).toFloat()
        huePointerRect.set(
            x - pointSize / 2, y - pointSize / 2,
            x + pointSize / 2, y + pointSize / 2
        )
    }

    /**
     * Update the pointer paints according to the current hue and color
     */
    private fun updatePaints() {
        huePointerPaint.color = Color.HSVToColor(floatArrayOf(hue, 1f, 1f))
        colorPaint.color = color.withAlpha(255)
    }

    private fun updateSatValPointer() {
        // Half the side of the square inscribed in the circle: drs 110 gives about 77.8, so the
        // square spans about -77.8..77.8.
        val dpos = ((contentSize / 2f) - satValPadding - wheelWidth) * sqrt(2.0).toFloat() / 2f
        satValSquareRect.set(-dpos, -dpos, dpos, dpos)

        // Saturation 0..1 goes left to right across the square and brightness 1..0 goes top to
        // bottom. Saturation 0.5 with brightness 1 puts the pointer at (0, -77.8).
        val x = satValSquareRect.width() * saturation - dpos
        val y = satValSquareRect.height() * (1f - brightness) - dpos
        satValPointerRect.set(
            x - pointSize / 2, y - pointSize / 2,
            x + pointSize / 2, y + pointSize / 2
        )

    }

    /**
     * Calculate the shader to draw the Sat/Val circle
     */
    private fun updateShaders() {
        val vGradient =
            LinearGradient(0f, satValSquareRect.top, 0f, satValSquareRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP)
        val hsvColor = Color.HSVToColor(floatArrayOf(hue, 1f, 1f))
        val sGradient =
            LinearGradient(satValSquareRect.left, 0f, satValSquareRect.right, 0f, Color.WHITE, hsvColor, Shader.TileMode.CLAMP)
        // Multiplying white→black from top to bottom by white→pure hue from left to right makes
        // the top left white, the top right the pure hue and the bottom black. CLAMP carries the
        // edge colors into the part of the circle outside the square.
        centerPaint.shader = ComposeShader(vGradient, sGradient, PorterDuff.Mode.MULTIPLY)
    }

    /**
     * Returns `true` if the touch event occurred inside the Hue ring area.
     */
    private fun isInHueRing(x: Float, y: Float): Boolean {
        // Squared distance from the view center, since x and y are already relative to it.
        val dSq = x.pow(2) + y.pow(2)
        // outerRadius is the ring's outer edge and innerRadius its inner edge, both compared as
        // squares to avoid a square root. With r 135 and wheelWidth 30, a hit needs
        // 120 < distance < 150.
        val outerRadius = (wheelRect.width() + wheelWidth) / 2f
        val innerRadius = (wheelRect.width() - wheelWidth) / 2f
        return dSq < outerRadius.pow(2) && dSq > innerRadius.pow(2)
    }

    /**
     * Returns `true` if the point (x, y) is inside the Sat/Val circle.
     */
    private fun isInSatValCircle(x: Float, y: Float): Boolean {
        val dSq = x.pow(2) + y.pow(2)
        // The test is strict, so a point exactly on the circle's edge is not inside.
        val ir = (centerRect.width()) / 2f
        return dSq < ir.pow(2)
    }

    /**
     * Update the x and y coordinate of the color selector (Hue or Sat/Val) according to the user touch position.
     */
    private fun moveSelector(x: Float, y: Float) {
        when (touchMode) {
            MODE_SAT_VAL -> {
                // The x offset from the center is mapped across the square's width and clamped.
                // With a width of 155.6, x = 0 gives 0.5 and x = -77.8 gives 0.
                val newSat = (1f / satValSquareRect.width() *
                        (x + satValSquareRect.width() / 2f)).coerceIn(0f, 1f)
                val newVal = 1f - (1f / satValSquareRect.height() *
                        (y + satValSquareRect.height() / 2f)).coerceIn(0f, 1f)

                // The pointer follows the finger but stays within the circle's radius, not the
                // square's. Between the square and the circle the pointer moves while saturation
                // and brightness stay at their clamped edge values.
                val r = sqrt(x.pow(2) + y.pow(2))
                    .coerceIn(0f, centerRect.width() / 2f)

                val pos = atan2(y, x) //between -PI and PI
                val newX = (r * cos(pos)).toFloat()
                val newY = (r * sin(pos)).toFloat()

                satValPointerRect.set(
                    newX - pointSize / 2f, newY - pointSize / 2f,
                    newX + pointSize / 2f, newY + pointSize / 2f
                )

                if (newSat != saturation || newVal != brightness) {
                    saturation = newSat
                    brightness = newVal
                    // The pointer was just placed here, so the call asks for no repositioning,
                    // which would snap it back into the square.
                    notifyColorChanged(updatePoints = false)
                }
            }
            MODE_HUE -> {
                val angle = Math.toDegrees(atan2(y, x).toDouble())
                // atan2 gives -180..180 degrees, and negative angles are moved into 180..360. A
                // touch straight above the center gives -90, so hue 270, where `updateHuePointer`
                // also draws hue 270. An angle of exactly 0 becomes 360, which is the same red as
                // 0.
                val hueAngle = if (angle > 0) angle else angle + 360.0
                val newHue = hueAngle
                    .coerceIn(0.0, 360.0)
                    .toFloat()
                // Don't update when there is no change
                if (newHue != hue) {
                    hue = newHue
                    updateHuePointer()
                    // The pointer has already moved. The notify call still rebuilds the square's
                    // gradient for the new hue.
                    notifyColorChanged(updatePoints = false)
                }
            }
        }
    }

    /**
     * Recalculate the view elements and notify the color change to the listener
     */
    private fun notifyColorChanged(updatePoints: Boolean) {
        layoutRects()
        if (updatePoints) {
            updatePositions()
        }
        // Shaders are rebuilt after any repositioning because they read `satValSquareRect`, which
        // only `updateSatValPointer` sets.
        updateShaders()
        updatePaints()
        invalidate()
        // The listener gets the rebuilt color, alpha included.
        onColorChangedListener?.invoke(color)
    }

    override fun onDraw(canvas: Canvas) {
        drawWheel(canvas)
        drawCenter(canvas)
        drawHandles(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        layoutRects()
        updatePositions()
        // Same order as in `notifyColorChanged`: the square is set by `updatePositions` before the
        // gradients are made from it.
        updateShaders()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Touch points are made relative to the view center to match the drawing coordinates.
        val x = event.x - (measuredWidth / 2f)
        val y = event.y - (measuredHeight / 2f)
        if (touchMode == MODE_NONE && event.action == MotionEvent.ACTION_DOWN) {
            // The circle is tested before the ring. A down outside both leaves the mode at none,
            // so the rest of that gesture is ignored.
            if (isInSatValCircle(x, y)) {
                touchMode = MODE_SAT_VAL
            } else if (isInHueRing(x, y)) {
                touchMode = MODE_HUE
            }
        } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            touchMode = MODE_NONE
        }
        if (touchMode != MODE_NONE) {
            if (event.action == MotionEvent.ACTION_MOVE ||
                    event.action == MotionEvent.ACTION_SCROLL ||
                    event.action == MotionEvent.ACTION_DOWN) {
                // ACTION_DOWN is included, so a tap makes the selector jump to the finger right
                // away.
                moveSelector(x, y)
            }
        }
        // Every event is consumed, so the view keeps getting the rest of each gesture.
        return true
    }

    companion object {

        /**
         * Colors to use in Hue wheel
         */
        val HUE_COLORS_MAP by lazy {
            // One array is reused for every entry, since each HSVToColor call reads it right away.
            // Hues 0 through 360 both give red, so the sweep closes without a seam.
            val hueColors = floatArrayOf(0f, 1f, 1f)
            buildList(361) {
                for (i in 0..360) {
                    hueColors[0] = i.toFloat()
                    add(Color.HSVToColor(hueColors))
                }
            }.toIntArray()
        }

        // The different touch modes this view can handle
        const val MODE_NONE = 0
        const val MODE_SAT_VAL = 1
        const val MODE_HUE = 2

    }
}
