package org.lansaza.lib.appsettings.model

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.card.MaterialCardView
import org.lansaza.lib.appsettings.data.AppSettingsEntry
import org.lansaza.lib.appsettings.data.AppSettingsEntryType
import org.lansaza.lib.extensions.themeColor
import org.lansaza.lib.extensions.withAlpha
import appsettings.R

/**
 * A ViewHolder implementation for settings entry item.
 * Binds the data from an [AppSettingsEntry] to the view and handles user interactions.
 *
 * @property item The view associated with the entry in the RecyclerView.
 * @property appSettingsEntryType The type of the settings entry.
 */
class SettingsEntryViewHolder(
    private val item: FrameLayout,
    private val appSettingsEntryType: AppSettingsEntryType
) : SettingsViewHolder(item) {

    val rootView: FrameLayout
        get() = item

    /**
     * Handles the click event for the entry.
     *
     * @param entry The settings entry.
     * @param clickCallback The default click callback.
     * @param view The view that was clicked.
     */
    private fun dispatchClick(
        entry: AppSettingsEntry,
        clickCallback: (entry: AppSettingsEntry) -> Unit,
        view: View
    ) {
        // An entry's own clickCallback takes precedence; the default passed to bind is used only
        // when the entry has none.
        val onClick = entry.clickCallback ?: clickCallback
        onClick(entry)
    }

    /**
     * Binds the data from an [AppSettingsEntry] to the view.
     *
     * @param entry The settings entry.
     * @param defaultClickCallback The default click callback.
     */
    override fun bind(
        entry: AppSettingsEntry,
        defaultClickCallback: (entry: AppSettingsEntry) -> Unit
    ) {
        val title = rootView.findViewById<TextView>(R.id.title)!!
        title.text = entry.getTitle(rootView.context)
        val text = rootView.findViewById<TextView>(R.id.text)!!
        text.text = entry.getText(rootView.context)

        val card = rootView.findViewById<MaterialCardView>(R.id.card)!!
        // Notice entries get the plain card color with no stroke. Every other type is styled as an
        // error, with a translucent error-color background and a 2-wide stroke in the error color.
        if (appSettingsEntryType == AppSettingsEntryType.SETTINGS_NOTICE) {
            card.setCardBackgroundColor(
                rootView.context.themeColor(
                    R.attr.kColorCard
                )
            )
            card.strokeWidth = 0
        } else {
            val errorColor = rootView.context.themeColor(
                R.attr.kColorError
            )
            card.setCardBackgroundColor(errorColor.withAlpha(51))
            card.strokeColor = errorColor
            card.strokeWidth = 2
        }

        // Views are recycled between entries, so the icon is cleared when this entry has none.
        // Otherwise the previous entry's icon would stay visible.
        entry.iconDrawableRes?.let { icon ->
            rootView.findViewById<AppCompatImageView>(R.id.icon)!!
                .setImageResource(icon)
        } ?: run {
            rootView.findViewById<AppCompatImageView>(R.id.icon)!!
                .setImageIcon(null)
        }

        // The listener goes on the card, not on rootView. It captures this entry, which is why
        // reset clears it.
        card.setOnClickListener { v ->
            dispatchClick(
                entry,
                defaultClickCallback,
                v
            )
        }

        // Only rootView's clickable and focusable state follows isEntryEnabled. The card listener
        // is set either way.
        rootView.isClickable = entry.entryEnabled
        rootView.isFocusable = entry.entryEnabled
    }

    /**
     * Resets the view's settings entry-specific properties to their default values.
     */
    override fun reset() {
        // Dropping the listener releases the previously bound entry and its callback.
        rootView.findViewById<MaterialCardView>(R.id.card)!!.setOnClickListener(null)
    }
}
