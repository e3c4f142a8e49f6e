/*
 * Fills a card with a preset picker entry after the base entry binding, choosing which parts show
 * from the list style, the standalone flag and whether the entry is installed. Installed entries
 * get the preview image and, outside compact or standalone use, the edit and load buttons.
 * Uninstalled entries get the configure panel on a window-background color. Taps on the card, edit
 * and load go to three separate callbacks with the bound entry, and unbind clears those listeners
 * and recycles the card.
 */
package org.lansaza.lib.loader.model

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import org.lansaza.app.resources.R.id as ViewIds
import org.lansaza.lib.extensions.dp
import org.lansaza.lib.extensions.reset
import org.lansaza.lib.extensions.setVisible
import org.lansaza.lib.extensions.themeAttr
import org.lansaza.lib.loader.data.PresetPickerEntry
import org.lansaza.lib.loader.options.LoaderListViewStyle
import org.lansaza.lib.loader.widget.LoaderCard

class PresetPickerEntryCardHolder(
    private val card: LoaderCard,
    private val onPresetPickerEntrySelected: (PresetPickerEntry) -> Unit,
    private val onPresetPickerEntryEdit: (PresetPickerEntry) -> Unit,
    private val onPresetPickerEntryLoad: (PresetPickerEntry) -> Unit,
) : LoaderEntryCardModel<PresetPickerEntry>(card) {
    override fun unbind() {
        super.unbind()
        // Clearing the listeners stops a recycled view from calling back with the entry it showed
        // before.
        itemView.setOnClickListener(null)
        itemView.findViewById<MaterialButton>(ViewIds.card_entry_edit).setOnClickListener(null)
        itemView.findViewById<MaterialButton>(ViewIds.card_entry_load).setOnClickListener(null)
        card.recycle()
    }

    override fun bindEntry(
        entry: PresetPickerEntry,
        background: Drawable?,
        style: LoaderListViewStyle,
        standalone: Boolean,
    ) {
        super.bindEntry(entry, background, style, standalone)

        // The window background is read here as a color and used below as the plain background for
        // uninstalled entries.
        val windowBackground =
            themeAttr(itemView.context, android.R.attr.windowBackground)
        // This card type never shows the pro tag or the menu button.
        itemView.findViewById<Chip>(ViewIds.card_pack_pro_tag).apply {
            isVisible = false
        }
        itemView.findViewById<MaterialButton>(ViewIds.card_entry_menu).apply {
            isVisible = false
        }
        // Both buttons are always set visible; whether they actually appear depends on their
        // container below.
        val editButtonv2 =
            itemView.findViewById<MaterialButton>(ViewIds.card_entry_edit).apply {
                isVisible = true
            }
        val loadButton =
            itemView.findViewById<MaterialButton>(ViewIds.card_entry_load).apply {
                isVisible = true
            }
        itemView.findViewById<LinearLayout>(ViewIds.card_entry_buttons).apply {
            // For example, an installed entry in a non-compact list that is not standalone shows
            // the buttons; compact style, standalone use or an uninstalled entry hides them.
            setVisible(style != LoaderListViewStyle.COMPACT && entry.isInstalled && !standalone)
        }

        itemView.findViewById<AppCompatTextView>(ViewIds.card_entry_title).apply {
            text = entry.title()
        }

        itemView.findViewById<AppCompatTextView>(ViewIds.card_entry_description).apply {
            text = entry.description()
            // The description is hidden in compact style and when it is null or empty.
            setVisible(style != LoaderListViewStyle.COMPACT && !text.isNullOrEmpty())
        }

        itemView.findViewById<LinearLayout>(ViewIds.card_entry_configure).apply {
            // The configure panel shows only for uninstalled entries, and in compact style it is
            // shown without its text.
            setVisible(!entry.isInstalled)
        }
        itemView.findViewById<TextView>(ViewIds.card_entry_configure_text).apply {
            setVisible(style != LoaderListViewStyle.COMPACT)
        }

        itemView.findViewById<AppCompatImageView>(ViewIds.card_entry_image).apply {
            setVisible(entry.isInstalled)
        }
        itemView.findViewById<FrameLayout>(ViewIds.card_entry_background).apply {
            (layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                if (!entry.isInstalled) {
                    B = null
                    L = 72.dp().toInt()
                    itemView.findViewById<FrameLayout>(ViewIds.card_entry_background).background =
                        ColorDrawable(windowBackground)
                } else {
                    // Installed entries are reset before the preview request, and the preview
                    // loads only when a preview URI exists, passed as a string.
                    this@PresetPickerEntryCardHolder.reset()
                    val request = "Loading ${entry.previewUri()}"
                    B = entry.pack().placeholderId()
                    L = 0
                    entry.previewUri()?.let {
                        loadPreview(it.toString())
                    }
                }
            }
        }

        // Pack title and pack image stay hidden for every preset entry.
        itemView.findViewById<AppCompatTextView>(ViewIds.card_entry_pack_title).apply {
            setVisible(false)
        }

        itemView.findViewById<AppCompatImageView>(ViewIds.card_entry_pack_image).apply {
            setVisible(false)
        }

        // The listeners are set anew on each bind so they capture the current entry.
        itemView.setOnClickListener {
            onPresetPickerEntrySelected(entry)
        }
        editButtonv2.setOnClickListener {
            onPresetPickerEntryEdit(entry)
        }
        loadButton.setOnClickListener {
            onPresetPickerEntryLoad(entry)
        }
    }
}
