package org.lansaza.lib.loader.model

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import org.lansaza.lib.extensions.dpToPx
import org.lansaza.lib.extensions.fadeInOrOut
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.extensions.resolveThemeColor
import org.lansaza.lib.loader.data.ActiveSpaceEntry
import org.lansaza.lib.loader.options.LoaderListViewStyle
import org.lansaza.lib.loader.widget.LoaderCard
import resources.R

class PresetPickerEntryBinder(
    private val card: LoaderCard,
    private val onPresetPickerEntrySelected: (ActiveSpaceEntry) -> Unit,
    private val onPresetPickerEntryEdit: (ActiveSpaceEntry) -> Unit,
    private val onPresetPickerEntryLoad: (ActiveSpaceEntry) -> Unit,
    private val onDeleteSpace: (ActiveSpaceEntry) -> Unit
) : LoaderEntryCardHolder<ActiveSpaceEntry>(card) {

    /**
     * Clears listeners and resets the card so the next binding starts without this entry's state.
     */
    override fun unbind() {
        super.unbind()
        card.setOnClickListener(null)
        card.findViewById<View>(R.id.card_entry_edit)!!.setOnClickListener(null)
        card.findViewById<View>(R.id.card_entry_load)!!.setOnClickListener(null)
        card.unbind()
    }

    override fun bind(
        entry: ActiveSpaceEntry, bitmap: Drawable?, style: LoaderListViewStyle, isTablet: Boolean
    ) {
        super.bind(entry, bitmap, style, isTablet)
        val context = card.context

        // Resolved once and used as the placeholder fill for entries that are not set up.
        val backColor = context.resolveThemeColor(android.R.attr.windowBackground)
        // Hides controls that this picker never uses, in case an earlier binding of the card
        // showed them.
        card.findViewById<View>(R.id.card_pack_pro_tag)!!.visibility = View.GONE
        card.findViewById<View>(R.id.card_entry_menu)!!.visibility = View.GONE
        card.findViewById<View>(R.id.card_entry_edit)!!.visibility = View.VISIBLE
        card.findViewById<View>(R.id.card_entry_load)!!.visibility = View.VISIBLE
        // Edit and load buttons show only for set-up entries in a non-compact style on phones.
        card.findViewById<View>(R.id.card_entry_buttons)
            !!.fadeInOrOut(style != LoaderListViewStyle.COMPACT && entry.isSetUp && !isTablet)
        card.findViewById<AppCompatTextView>(R.id.card_entry_title)!!.text = entry.name

        card.findViewById<AppCompatTextView>(R.id.card_entry_description).also {
            it!!.text = entry.summary
            // Hidden in compact style, and whenever the summary is null or empty.
            it!!.fadeInOrOut(style != LoaderListViewStyle.COMPACT && it!!.text.isNullOrEmpty().not())
        }

        // The configure prompt and the preview image are mutually exclusive, both keyed on
        // isSetUp.
        card.findViewById<View>(R.id.card_entry_configure)!!.fadeInOrOut(!entry.isSetUp)

        card.findViewById<View>(R.id.card_entry_configure_text)
            !!.fadeInOrOut(style != LoaderListViewStyle.COMPACT)

        card.findViewById<View>(R.id.card_entry_image)!!.fadeInOrOut(entry.isSetUp)


        (card.findViewById<View>(R.id.card_entry_background)!!.layoutParams as? ConstraintLayout.LayoutParams)?.also { lp ->
            if (!entry.isSetUp) {
                // An entry not set up gets a fixed 128dp block filled with the window background
                // instead of a preview.
                lp.I = null
                lp.S = 128.dpToPx().toInt()
                card.findViewById<View>(R.id.card_entry_background)
                    !!.setBackground(ColorDrawable(backColor))
            } else {
                getTypeName()
                entry.preview.toString()
                lp.I = entry.variantConfig.aspectRatio
                lp.S = 0
                entry.preview?.toString()?.let { loadPreview(it) }
            }
        }

        card.findViewById<View>(R.id.card_entry_delete)
            !!.fadeInOrOut(entry.isSpaceDeletable)
        card.findViewById<View>(R.id.card_entry_delete)
            !!.setOnClickListener { onDeleteSpace(entry) }

        card.findViewById<View>(R.id.card_entry_pack_title)!!.fadeInOrOut(false)

        card.findViewById<View>(R.id.card_entry_pack_image)!!.fadeInOrOut(false)

        // Tapping the card selects the entry, while the edit and load buttons trigger their own
        // callbacks.
        card.setOnClickListener { onPresetPickerEntrySelected(entry) }

        card.findViewById<View>(R.id.card_entry_edit)
            !!.setOnClickListener { onPresetPickerEntryEdit(entry) }

        card.findViewById<View>(R.id.card_entry_load)
            !!.setOnClickListener { onPresetPickerEntryLoad(entry) }
    }
}
