/*
 * Binds an entry to a plain button with the entry's icon and title. A click runs the entry's own
 * callback, or the adapter's default when the entry has none.
 */
package org.lansaza.lib.appsettings.model

import android.view.View
import android.widget.Button
import org.lansaza.lib.appsettings.data.AppSettingsEntry

class ButtonViewHolder(item: Button) : SettingsViewHolder(item) {
    private val button = item
    override fun bind(entry: AppSettingsEntry, defaultClickCallback: (AppSettingsEntry) -> Unit) {
        // A null icon maps to 0, which leaves the button with no start drawable.
        getView().setCompoundDrawablesWithIntrinsicBounds(entry.iconDrawableRes ?: 0, 0, 0, 0)
        getView().text = entry.getTitle(getView().context)

        val onButtonClick = View.OnClickListener {
            entry.clickCallback?.invoke(entry) ?: defaultClickCallback.invoke(entry)
        }
        getView().setOnClickListener(onButtonClick)
    }

    override fun reset() {

    }

    override fun getView(): Button = button
}
