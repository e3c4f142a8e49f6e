package org.lansaza.lib.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Item offsets from a function of (position, item count, out rect, view): the loader's nested
 * pack lists space their cards with it.
 */
class CardOffsets(
    private val offsets: (position: Int, size: Int, rect: Rect, view: View) -> Unit
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        offsets(position, state.itemCount, outRect, view)
    }
}
