/*
 * Shows an ActiveSpaceEntry as a picker card on top of the shared EntryCardHolder binding. The
 * compact style, whether the space is configured and whether it is active decide which parts are
 * shown. Configured spaces take the preset variant's aspectRatio and load their preview;
 * unconfigured ones get a fixed size and a window-background fill with a configure prompt. Card,
 * edit, load and delete clicks report the entry to the four callbacks, and unbind clears most of
 * these listeners and the preview.
 */
package org.lansaza.lib.loader.model

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import bc.R.id
import org.lansaza.lib.extensions.contextColor
import org.lansaza.lib.extensions.dip
import org.lansaza.lib.extensions.log
import org.lansaza.lib.extensions.setVisible
import org.lansaza.lib.loader.data.ActiveSpaceEntry
import org.lansaza.lib.loader.options.LoaderListViewStyle
import org.lansaza.lib.loader.widget.LoaderCard

/**
 * View Holder for the [ActiveSpaceEntry]
 */
class PresetPickerEntryCard(
    private val card: LoaderCard,
    private val onPresetPickerEntrySelected: (entry: ActiveSpaceEntry) -> Unit,
    private val onPresetPickerEntryEdit: (entry: ActiveSpaceEntry) -> Unit,
    private val onPresetPickerEntryLoad: (entry: ActiveSpaceEntry) -> Unit,
    private val onDeleteSpace: (entry: ActiveSpaceEntry) -> Unit
) : EntryCardHolder<ActiveSpaceEntry>(card) {

    override fun unbind() {
        // super.unbind runs before the card-specific cleanup.
        super.unbind()
        card.setOnClickListener(null)
        card.findViewById<View>(id.card_entry_edit).setOnClickListener(null)
        card.findViewById<View>(id.card_entry_load).setOnClickListener(null)
        // Drops the preview so a recycled card does not briefly show the last space's image.
        card.clearPreview()
    }

    override fun bind(entry: ActiveSpaceEntry, drawable: Drawable?, style: LoaderListViewStyle, isActive: Boolean) {
        // Runs before the changes below, so views this method sets afterwards end with the state
        // set here.
        super.bind(entry, drawable, style, isActive)
        val ctx = card.context
        // Resolved from the theme's windowBackground attribute; used only to fill unconfigured
        // spaces.
        val bgColor = contextColor(
            ctx,
            android.R.attr.windowBackground,
        )
        // The pro tag and menu are hidden on every binding, whatever the entry.
        card.findViewById<View>(id.card_pack_pro_tag).visibility = View.GONE
        card.findViewById<View>(id.card_entry_menu).visibility = View.GONE

        // Edit and load are always made visible, but the row that holds them can still be hidden
        // below.
        card.findViewById<View>(id.card_entry_edit).visibility = View.VISIBLE
        card.findViewById<View>(id.card_entry_load).visibility = View.VISIBLE

        // The button row needs a non-compact style, a configured space and an inactive entry; an
        // active configured entry in the normal style hides it.
        card.findViewById<View>(id.card_entry_buttons).setVisible(
            style != LoaderListViewStyle.COMPACT && entry.isConfiguredSpace && !isActive,
        )

        card.findViewById<AppCompatTextView>(id.card_entry_title).text = entry.titleText
        card.findViewById<AppCompatTextView>(id.card_entry_description).apply {
            text = entry.summary
            // The summary shows only outside compact style and only when it has text.
            setVisible(style != LoaderListViewStyle.COMPACT && !text.isNullOrEmpty())
        }

        // The configure prompt is shown only for unconfigured spaces, its label is hidden in
        // compact style, and the image only appears for configured spaces.
        card.findViewById<View>(id.card_entry_configure).setVisible(!entry.isConfiguredSpace)
        card.findViewById<View>(id.card_entry_configure_text).setVisible(style != LoaderListViewStyle.COMPACT)
        card.findViewById<View>(id.card_entry_image).setVisible(entry.isConfiguredSpace)

        // Update background height and variant
        card.findViewById<View>(id.card_entry_background).apply {
            (layoutParams as? ConstraintLayout.b_2)?.let { params ->
                if (!entry.isConfiguredSpace) {
                    // Unconfigured spaces clear I, set S to 128 dip and fill the background with
                    // the window colour.
                    params.I = null
                    params.S = 128.dip.toInt()
                    background = ColorDrawable(bgColor)
                } else {
                    log(this@PresetPickerEntryCard) { "Preview: ${entry.preview}" }
                    // Update default picker entry variant
                    params.I = entry.presetVariant.aspectRatio
                    params.S = 0

                    // The preview is loaded as a string only when present; a null preview leaves
                    // the area without an image.
                    entry.preview?.let { loadPreview(it.toString()) }
                }
            }
        }

        // Setup card delete button
        card.findViewById<View>(id.card_entry_delete).apply {
            // Only deletable entries show the button; its listener is set either way.
            setVisible(entry.isDeletable)
            setOnClickListener {
                onDeleteSpace(entry)
            }
        }

        // Remove pack title for space option
        card.findViewById<View>(id.card_entry_pack_title).setVisible(false)
        // Space entries never show a pack title or pack image.
        card.findViewById<View>(id.card_entry_pack_image).setVisible(false)

        // Setup actions
        card.apply {
            // A tap anywhere on the card selects the entry, while edit and load have separate
            // callbacks.
            setOnClickListener { onPresetPickerEntrySelected(entry) }
            findViewById<View>(id.card_entry_edit).setOnClickListener { onPresetPickerEntryEdit(entry) }
            findViewById<View>(id.card_entry_load).setOnClickListener { onPresetPickerEntryLoad(entry) }
        }
    }
}
