/*
 * Binds a row that shows none of the entry's data and only forwards clicks to the entry's callback
 * or the adapter's default. Reset has nothing to undo.
 */
package org.lansaza.lib.appsettings.model

import android.view.View
import org.lansaza.lib.appsettings.data.AppSettingsEntry

class DividerViewHolder(item: View) : SettingsViewHolder(item) {
    private val rowView = item
    override fun bind(entry: AppSettingsEntry, defaultClickCallback: (AppSettingsEntry) -> Unit) {
        getView().setOnClickListener {
            entry.clickCallback?.invoke(entry) ?: defaultClickCallback.invoke(entry)
        }
    }

    override fun reset() {

    }

    override fun getView(): View = rowView
}
