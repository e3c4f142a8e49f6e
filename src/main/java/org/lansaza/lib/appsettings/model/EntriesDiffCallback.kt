/*
 * DiffUtil callback for two entry lists: two rows are the same item when their title resources are
 * equal, and unchanged when the entries are equal.
 */
package org.lansaza.lib.appsettings.model

import androidx.recyclerview.widget.DiffUtil
import org.lansaza.lib.appsettings.data.AppSettingsEntry

internal class EntriesDiffCallback(
    private var oldList: List<AppSettingsEntry>,
    private var newList: List<AppSettingsEntry>
) : DiffUtil.Callback() {

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    /**
     * getOrNull turns an out-of-range position into null instead of throwing.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList.getOrNull(oldItemPosition)?.titleRes == newList.getOrNull(newItemPosition)?.titleRes

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList.getOrNull(oldItemPosition) == newList.getOrNull(newItemPosition)
}
