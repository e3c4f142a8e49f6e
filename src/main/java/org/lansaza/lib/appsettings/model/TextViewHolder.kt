/*
 * Binds a header row, a bare TextView that shows only the entry's title. No click listener is set,
 * and reset has nothing to clear.
 */
package org.lansaza.lib.appsettings.model

import android.annotation.SuppressLint
import android.widget.TextView
import org.lansaza.lib.appsettings.data.AppSettingsEntry

class TextViewHolder(item: TextView) : SettingsViewHolder(item) {
    private val textView = item
    @SuppressLint("ResourceType")
    override fun bind(entry: AppSettingsEntry, defaultClickCallback: (AppSettingsEntry) -> Unit) {
        getView().text = entry.getTitle(getView().context)
    }

    override fun reset() {

    }

    override fun getView(): TextView = textView
}
