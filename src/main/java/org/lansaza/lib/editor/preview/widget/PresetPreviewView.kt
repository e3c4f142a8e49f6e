/*
 * Renders a detached root ViewGroup scaled to fit this FrameLayout, optionally shifted so that one
 * descendant fills the view, and outlines a selected descendant on top. Callers supply the root
 * and its screen size through setPreviewData, which stores them and requests layout and a redraw.
 * draw then applies the scale, zoom offset and selection outline on each pass.
 */
package org.lansaza.lib.editor.preview.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.UiThread
import kotlin.math.min

class PresetPreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyle, defStyleRes) {

    private data class PresetPreviewData(
        val rootLayout: ViewGroup,
        val zoomedViewId: Int?,
        val screenWidth: Int,
        val screenHeight: Int,
    )

    /**
     * Backs the two public stroke properties, so setting them only changes this paint and takes
     * effect on the next draw.
     */
    private val selectionBoundsPaint: Paint = Paint().apply { style = Paint.Style.STROKE }
    private var data: PresetPreviewData? = null
    private var selectedViewIdValue: Int? = null

    var selectionBoundsStrokeColor: Int
        get() = selectionBoundsPaint.color
        set(value) {
            selectionBoundsPaint.color = value
        }

    var selectionBoundsStrokeWidth: Float
        get() = selectionBoundsPaint.strokeWidth
        set(value) {
            selectionBoundsPaint.strokeWidth = value
        }

    var selectedViewId: Int?
        get() = selectedViewIdValue
        @UiThread
        set(value) {
            if (this.selectedViewIdValue != value) {
                this.selectedViewIdValue = value
                invalidate()
            }
        }

    init {
        // A ViewGroup skips its own drawing by default; turning that off lets draw render the
        // preview even without a background.
        setWillNotDraw(false)
        setClipChildren(true)
        selectionBoundsStrokeColor = 0xFFFF0000.toInt()
        selectionBoundsStrokeWidth = 1f
    }

    @UiThread
    private fun setData(data: PresetPreviewData?) {
        // Data class equality compares the ViewGroup by identity, so passing the same root and
        // sizes again causes no relayout.
        if (this.data != data) {
            this.data = data
            requestLayout()
            invalidate()
        }
    }

    /**
     * All of rootLayout, screenWidth and screenHeight are needed; if any is null the data is
     * cleared and draw falls back to plain FrameLayout drawing.
     */
    fun setPreviewData(
        rootLayout: ViewGroup? = null,
        zoomedViewId: Int? = null,
        screenWidth: Int? = null,
        screenHeight: Int? = null
    ) {
        setData(
            if (rootLayout != null && screenWidth != null && screenHeight != null) {
                PresetPreviewData(rootLayout, zoomedViewId, screenWidth, screenHeight)
            } else null
        )
    }

    override fun draw(canvas: Canvas) {
        val data = data
        if (data != null) {
            canvas.save()
            // Fits the screen size inside this view keeping its aspect, for example a 540x960 view
            // showing a 1080x1920 screen gives min(0.5, 0.5) = 0.5.
            val scale =
                min(1f / data.screenWidth * width, 1f / data.screenHeight * height)
            canvas.scale(scale, scale)
            super.draw(canvas)
            // Shifting by the view's left and top brings the zoomed view to the origin; those
            // offsets are relative to its direct parent.
            data.zoomedViewId?.let {
                val view = data.rootLayout.findViewById<View?>(it)
                if (view != null) {
                    canvas.translate(-view.left.toFloat(), -view.top.toFloat())
                }
            }
            data.rootLayout.draw(canvas)
            // Drawn in the root layout's coordinates, so the rectangle follows the scale and zoom.
            selectedViewIdValue?.let { id ->
                data.rootLayout.findViewById<View?>(id)?.let { view ->
                    val bounds = Rect(0, 0, view.width, view.height)
                    // Converts the selected view's local rectangle into the root's coordinates so
                    // nested views are outlined in the right place.
                    data.rootLayout.offsetDescendantRectToMyCoords(view, bounds)
                    canvas.drawRect(bounds, selectionBoundsPaint)
                }
            }
            canvas.restore()
        } else {
            super.draw(canvas)
        }
    }

    /**
     * The root is not attached to this view, so invalidating only this view would not refresh it;
     * both are invalidated together.
     */
    override fun invalidate() {
        data?.rootLayout?.invalidate()
        super.invalidate()
    }
}
