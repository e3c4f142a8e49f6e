package org.lansaza.lib.loader.model

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.m_2
import com.bumptech.glide.load.resource.bitmap.o_2
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.lansaza.lib.extensions.logBinding
import org.lansaza.lib.extensions.setVisibleAnimated
import org.lansaza.lib.loader.data.ContentPack
import org.lansaza.lib.loader.data.Feature
import org.lansaza.lib.loader.data.PackEntry
import org.lansaza.lib.loader.options.LoaderListViewStyle
import org.lansaza.lib.loader.widget.LoaderCard
import org.lansaza.lib.widget.BottomSheetMenu
import resources.R.string as StringResources
import resources.R.drawable
import resources.R.id
import resources.R.layout

class PresetEntryViewHolder(
    private val card: LoaderCard,
    private val onPresetEntrySelected: (Feature) -> Unit,
    private val onPresetEntryDeleted: (Feature) -> Unit,
    private val onPresetEntryFave: (Feature) -> Unit,
    private val onPresetPackSelected: (ContentPack) -> Unit,
    private val isPresetEntryFave: (Feature) -> Boolean,
) : EntryCardHolder<Feature>(card) {

    private fun bindTexts(
        entry: Feature,
        style: LoaderListViewStyle,
    ) {
        // The title shows getSubtitle and the description shows getDisplayName. Keep this pairing
        // in sync with the sheet title in showEntryMenu.
        card.findViewById<TextView>(id.card_entry_title).text = entry.getSubtitle(card.context)
        val descText = card.findViewById<TextView>(id.card_entry_description)
        descText.text = entry.getDisplayName(card.context)

        // Description is hidden in COMPACT style, and also when the text is null or empty, so an
        // empty line never takes space.
        val showDescription = style != LoaderListViewStyle.COMPACT && !descText.text.isNullOrEmpty()
        card.findViewById<View>(id.card_entry_description).setVisibleAnimated(showDescription)
    }

    @SuppressLint("InflateParams")
    private fun showEntryMenu(entry: Feature) {
        // The dialog is created before the items so each item action can dismiss it after running
        // its callback.
        val dialog = BottomSheetDialog(card.context)
        // Inflate the menu layout
        val parent = LayoutInflater.from(card.context)
            .inflate(layout.k_loader_bottomsheet, null)
            as BottomSheetMenu

        parent.setTitle(entry.getSubtitle(card.context))
        parent.setSubTitle(entry.pack.getSubtitle(card.context))

        parent.addItem(
            BottomSheetMenu.Item(
                icon = drawable.ic_favourites,
                title = if (!isPresetEntryFave(entry)) {
                    StringResources.action_add_to_faves
                } else {
                    StringResources.action_remote_from_faves
                },
                action = {
                    onPresetEntryFave(entry)
                    dialog.dismiss()
                },
            ),
        )
        // Only a PackEntry pack can be opened as a pack view; the smart cast lets it be passed as
        // a ContentPack.
        if (entry.pack is PackEntry) {
            parent.addItem(
                BottomSheetMenu.Item(
                    icon = drawable.ic_action_expand,
                    title = StringResources.loader_action_pack_view,
                    action = {
                        onPresetPackSelected(entry.pack)
                        dialog.dismiss()
                    },
                ),
            )
        }
        // Delete is hidden only for a PackEntry shipped by this app's own package. A non-PackEntry
        // pack casts to null, which never equals packageName, so it always gets the item.
        if ((entry.pack as? PackEntry)?.appPackage != card.context.packageName) {
            parent.addItem(
                BottomSheetMenu.Item(
                    icon = drawable.ic_action_delete,
                    title = if (entry.pack is PackEntry) {
                        StringResources.loader_action_pack_uninstall
                    } else {
                        StringResources.loader_action_preset_delete
                    },
                    action = {
                        onPresetEntryDeleted(entry)
                        dialog.dismiss()
                    },
                ),
            )
        }
        dialog.setContentView(parent)
        dialog.show()
    }

    /**
     * Recycled cards must drop every listener. Otherwise a click or a late load update would act
     * on, or redraw, the entry this card no longer shows.
     */
    override fun unbind() {
        super.unbind()
        card.setOnClickListener(null)
        card.findViewById<View>(id.card_entry_menu).setOnClickListener(null)
        card.setOnLongClickListener(null)
        // Detach the update callback before forgetting the entry so a pending load cannot rewrite
        // this card's texts.
        this.entry?.setOnUpdated(null)
        this.entry = null
        card.unbind()
    }

    override fun bind(
        entry: Feature,
        drawable: Drawable?,
        style: LoaderListViewStyle,
        selected: Boolean,
    ) {
        super.bind(entry, drawable, style, selected)
        val pack = entry.pack
        card.setOnClickListener {
            onPresetEntrySelected(entry)
        }
        // The pro tag shows only when the license is both non-free and pro; any other combination
        // hides it.
        if (!pack.license.isFree && pack.license.isPro) {
            card.findViewById<View>(id.card_pack_pro_tag)
                .visibility = View.VISIBLE
        } else {
            card.findViewById<View>(id.card_pack_pro_tag)
                .visibility = View.GONE
        }
        val preview = entry.getDescription(card.context)
        logBinding()
        loadPreview(preview)

        card.findViewById<View>(id.card_entry_pack_title)
            .setVisibleAnimated(style != LoaderListViewStyle.COMPACT)
        card.findViewById<View>(id.card_entry_pack_image)
            .setVisibleAnimated(style != LoaderListViewStyle.COMPACT)
        card.findViewById<TextView>(id.card_entry_pack_title)
            .text = pack.getSubtitle(card.context)

        val packImage = pack.getDescription(card.context)
        logBinding()
        Glide.with(card.findViewById<View>(id.card_entry_pack_image))
            .load(packImage)
            .U0(MultiTransformation(m_2(), o_2()))
            .into(card.findViewById<ImageView>(id.card_entry_pack_image))

        // Menu button binding
        card.findViewById<View>(id.card_entry_menu)
            .setOnClickListener {
                showEntryMenu(entry)
            }
        // Long click menu
        card.setOnLongClickListener {
            showEntryMenu(entry)
            // Returning true consumes the long press, so the plain click listener does not also
            // fire.
            true
        }
        // Card texts
        bindTexts(entry, style)
        // Will update texts on load
        entry.setOnUpdated {
            bindTexts(entry, style)
        }
        // The application context is passed so loading does not keep the screen's context alive.
        entry.load(card.context.applicationContext)
    }
}
