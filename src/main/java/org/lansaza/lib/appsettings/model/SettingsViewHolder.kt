/*
 * Base holder for every settings row. The adapter calls bind with an entry and a fallback click
 * action, and calls reset when the row is recycled.
 */
package org.lansaza.lib.appsettings.model

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.lansaza.lib.appsettings.data.AppSettingsEntry

abstract class SettingsViewHolder(item: View) : RecyclerView.ViewHolder(item) {
    private val view: View = item
    open fun getView(): View = view
    abstract fun bind(entry: AppSettingsEntry, defaultClickCallback: (AppSettingsEntry) -> Unit)
    abstract fun reset()
}
