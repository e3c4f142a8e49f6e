/*
 * Binds the general settings row, an icon list item that can show a title, secondary text, a
 * switch or radio button, and either an icon or a progress spinner. Only the switch depends on the
 * row type fixed at creation. Everything else is set from the entry on every bind, so a recycled
 * row keeps no stale state.
 */
package org.lansaza.lib.appsettings.model

import android.view.View
import org.lansaza.lib.appsettings.data.AppSettingsEntry
import org.lansaza.lib.appsettings.data.AppSettingsEntryType
import org.lansaza.lib.extensions.themeColor
import org.lansaza.lib.widget.IconListItem
import res.R

class OptionViewHolder(item: IconListItem, private val entryType: AppSettingsEntryType) : SettingsViewHolder(item) {
    private val item = item
    override fun bind(entry: AppSettingsEntry, defaultClickCallback: (AppSettingsEntry) -> Unit) {
        getView().setTitle(entry.getTitle(getView().context))
        val context = getView().context
        val primaryColor = context.themeColor(android.R.attr.textColorPrimary)
        getView().setText(entry.getText(getView().context))

        getView().setTextEnabled(getView().getText().isNotEmpty())
        getView().setOnClickListener {
            entry.clickCallback?.invoke(entry) ?: defaultClickCallback.invoke(entry)
        }


        getView().setSwitch(entryType == AppSettingsEntryType.SETTINGS_SWITCH)
        getView().setRadioButton(entry.isRadioButton)
        // A switch shows as checked only when the entry's value is the Boolean true. Any other
        // value, including null, leaves it off.
        getView().setChecked(entry.isRadioButtonChecked || (entryType == AppSettingsEntryType.SETTINGS_SWITCH && (entry.value as? Boolean) == true))
        getView().setLeftControlVisibility(if (entry.hideLeftControlIcon) View.GONE else View.VISIBLE)
        // While loading, the icon is cleared and a spinner in the primary text colour takes its
        // place.
        if (entry.isLoading) {
            getView().setProgressColor(primaryColor)
            getView().applyIcon(null)
            getView().setShowProgressBar(true)
        } else {
            getView().setShowProgressBar(false)
            getView().applyIcon(entry.iconDrawableRes, primaryColor, R.dimen.k_default_icon_size)
        }
        getView().isClickable = entry.entryEnabled
        getView().isFocusable = entry.entryEnabled
        getView().setContentEnabled(entry.entryEnabled)

    }

    override fun reset() {
        getView().setOnClickListener(null)
    }

    override fun getView(): IconListItem {
        return this.item
    }
}
