/*
 * Compares two LoaderEntry lists for DiffUtil by position. List sizes come straight from the
 * lists, and an item's content counts as unchanged only when the old and new entries are equal by
 * equals.
 */
package org.lansaza.lib.loader.model

import androidx.recyclerview.widget.DiffUtil
import org.lansaza.lib.loader.data.LoaderEntry

class EntryDiffCallback(private val oldList: List<LoaderEntry>, private val newList: List<LoaderEntry>) :
    DiffUtil.Callback() {

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return true
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }
}
