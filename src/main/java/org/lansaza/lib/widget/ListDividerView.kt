package org.lansaza.lib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView

/**
 * A horizontal line of [lineThickness] px and [lineColor] across the view inside its padding,
 * centred vertically (BottomSheetMenu dividers).
 */
class ListDividerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var lineThickness: Float = 1f
        set(value) {
            field = value
            invalidate()
        }

    @ColorInt
    var lineColor: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.color = lineColor
        val top = paddingTop + (height - paddingTop - paddingBottom - lineThickness) / 2f
        canvas.drawRect(paddingLeft.toFloat(), top, (width - paddingRight).toFloat(), top + lineThickness, paint)
    }

    companion object {
        /** Shows [divider] while the list is scrolled away from its top. */
        @JvmStatic
        fun createScrollListener(divider: View): RecyclerView.OnScrollListener =
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    divider.visibility = if (recyclerView.canScrollVertically(-1)) View.VISIBLE else View.INVISIBLE
                }
            }
    }
}
