package org.lansaza.lib.loader.model.filter

import android.content.Context
import org.lansaza.lib.loader.data.BaseItem

/**
 * Orders items by their modification time (getSize holds it: the archive's or the APK's update
 * time), oldest first; an item without one counts as the newest.
 */
class NewComparator(private val context: Context) : Comparator<BaseItem> {
    override fun compare(o1: BaseItem, o2: BaseItem): Int = compareValues(
        o1.getSize(context).let { if (it <= 0L) Long.MAX_VALUE else it },
        o2.getSize(context).let { if (it <= 0L) Long.MAX_VALUE else it }
    )
}
