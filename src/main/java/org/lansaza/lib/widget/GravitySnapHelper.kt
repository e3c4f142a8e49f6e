package org.lansaza.lib.widget

import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Snaps a horizontal list's items to its start edge ([Gravity.START]) instead of its centre;
 * other gravities snap to the centre as LinearSnapHelper does.
 */
class GravitySnapHelper(private val gravity: Int) : LinearSnapHelper() {

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        if (gravity != Gravity.START || !layoutManager.canScrollHorizontally()) {
            return super.calculateDistanceToFinalSnap(layoutManager, targetView) ?: intArrayOf(0, 0)
        }
        val helper = OrientationHelper.createHorizontalHelper(layoutManager)
        return intArrayOf(helper.getDecoratedStart(targetView) - helper.startAfterPadding, 0)
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        val lm = layoutManager as? LinearLayoutManager
        if (gravity != Gravity.START || lm == null || !lm.canScrollHorizontally()) {
            return super.findSnapView(layoutManager)
        }
        val first = lm.findFirstVisibleItemPosition()
        if (first == RecyclerView.NO_POSITION) return null
        // At the end of the list the last item is left where it is.
        if (lm.findLastCompletelyVisibleItemPosition() == lm.itemCount - 1) return null
        val view = lm.findViewByPosition(first) ?: return null
        val helper = OrientationHelper.createHorizontalHelper(lm)
        // The first item snaps in when at least half of it shows, else the next one does.
        return if (helper.getDecoratedEnd(view) >= helper.getDecoratedMeasurement(view) / 2) view
        else lm.findViewByPosition(first + 1)
    }
}
