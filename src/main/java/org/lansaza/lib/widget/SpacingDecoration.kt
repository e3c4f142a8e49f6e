package org.lansaza.lib.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Grid spacing for the loader cards: [spacing] between cards, [edge] on the outer sides; views the
 * [predicate] refuses get none.
 */
class SpacingDecoration(
    private val spanCount: Int,
    private val spacing: Int,
    private val edge: Int,
    private val predicate: (View) -> Boolean = { true }
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (!predicate(view)) return
        val lp = view.layoutParams as? StaggeredGridLayoutManager.LayoutParams
        // Full-span cards and single-column lists touch both outer edges.
        val column = if (lp == null || lp.isFullSpan) -1 else lp.spanIndex
        outRect.left = if (column <= 0) edge else spacing / 2
        outRect.right = if (column == -1 || column == spanCount - 1) edge else spacing / 2
        outRect.top = spacing / 2
        outRect.bottom = spacing / 2
    }
}
