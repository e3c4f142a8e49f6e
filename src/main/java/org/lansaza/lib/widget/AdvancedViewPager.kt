package org.lansaza.lib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Interpolator
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager with a slower page scroll ([scrollDurationFactor]), a page-selected callback and
 * next/last page helpers.
 */
class AdvancedViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    /** Page scrolls last this many times their normal duration. */
    var scrollDurationFactor = 1.0

    private var onPageSelected: ((Int) -> Unit)? = null

    private val listener = object : SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            onPageSelected?.invoke(position)
        }
    }

    init {
        addOnPageChangeListener(listener)
        // ViewPager keeps its scroller in a private field: a slower one replaces it.
        try {
            val field = ViewPager::class.java.getDeclaredField("mScroller")
            field.isAccessible = true
            val interpolator = ViewPager::class.java.getDeclaredField("sInterpolator")
                .apply { isAccessible = true }.get(null) as Interpolator
            field.set(this, object : Scroller(context, interpolator) {
                override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
                    super.startScroll(startX, startY, dx, dy, (duration * scrollDurationFactor).toInt())
                }
            })
        } catch (e: ReflectiveOperationException) {
            // The normal scroller stays
        }
    }

    /** Called with the position of each page selected. */
    fun setOnPageSelected(callback: ((Int) -> Unit)?) {
        onPageSelected = callback
    }

    fun isLastPage(): Boolean = adapter?.let { currentItem >= it.count - 1 } ?: true

    fun nextPage() {
        if (!isLastPage()) currentItem += 1
    }
}
