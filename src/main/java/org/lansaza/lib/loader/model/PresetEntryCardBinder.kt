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
import org.lansaza.lib.extensions.fadeInOrOut
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.loader.data.BasePresetData
import org.lansaza.lib.loader.data.ContentPack
import org.lansaza.lib.loader.data.ProviderPack
import org.lansaza.lib.loader.options.LoaderListViewStyle
import org.lansaza.lib.loader.widget.LoaderCard
import org.lansaza.lib.widget.BottomSheetMenu
import resources.R.drawable as DrawableResources
import resources.R.id as IdResources
import resources.R.layout as LayoutResources
import resources.R.string as StringResources

class PresetEntryCardBinder(
    private val card: LoaderCard,
    private val onPresetEntrySelected: (BasePresetData) -> Unit,
    private val onPresetEntryDeleted: (BasePresetData) -> Unit,
    private val onPresetEntryFave: (BasePresetData) -> Unit,
    private val onPresetPackSelected: (ContentPack) -> Unit,
    private val isPresetEntryFave: (BasePresetData) -> Boolean
) : LoaderEntryCardHolder<BasePresetData>(card) {

    private fun bindTitleAndDescription(entry: BasePresetData, style: LoaderListViewStyle) {
        card.findViewById<TextView>(IdResources.card_entry_title)!!.text = entry.getName(card.context)
        card.findViewById<TextView>(IdResources.card_entry_description)!!.text = entry.getTitle(card.context)
        // The description is hidden in compact style, or when the entry has no title.
        card.findViewById<View>(IdResources.card_entry_description)!!.fadeInOrOut(style != LoaderListViewStyle.COMPACT
                && !card.findViewById<TextView>(IdResources.card_entry_description)!!.text.isNullOrEmpty())
    }

    /**
     * The menu is inflated without a parent because the dialog attaches it in setContentView.
     */
    @SuppressLint("InflateParams")
    private fun showEntryMenu(entry: BasePresetData) {
        val dialog = BottomSheetDialog(card.context)
        val menu = LayoutInflater.from(card.context).inflate(LayoutResources.k_loader_bottomsheet, null) as BottomSheetMenu
        menu.setTitle(entry.getName(card.context))
        val pack = entry.pack
        menu.setSubTitle(pack.getName(card.context))
        menu.addItem(
            BottomSheetMenu.Item(
                DrawableResources.ic_favourites,
                if (!isPresetEntryFave.invoke(entry)) StringResources.action_add_to_faves else StringResources.action_remote_from_faves
            ) {
                onPresetEntryFave.invoke(entry)
                dialog.dismiss()
            })
        if (pack is ProviderPack) {
            menu.addItem(
                BottomSheetMenu.Item(
                    DrawableResources.ic_action_expand,
                    StringResources.loader_action_pack_view
                ) {
                    onPresetPackSelected.invoke(pack)
                    dialog.dismiss()
                })
        }
        // Packs provided by this app itself offer no delete action
        if ((pack as? ProviderPack)?.packageName != card.context.packageName) {
            menu.addItem(
                BottomSheetMenu.Item(
                    DrawableResources.ic_action_delete,
                    if (pack is ProviderPack) StringResources.loader_action_pack_uninstall else StringResources.loader_action_preset_delete
                ) {
                    onPresetEntryDeleted(entry)
                    dialog.dismiss()
                }
            )
        }
        dialog.setContentView(menu)
        dialog.show()
    }

    /**
     * Every listener set in bind is cleared so a recycled card never calls back with the previous
     * entry.
     */
    override fun unbind() {
        super.unbind()
        card.setOnClickListener(null)
        card.findViewById<View>(IdResources.card_entry_menu)!!.setOnClickListener(null)
        card.setOnLongClickListener(null)

        // Clearing the load callback keeps a late load from rewriting a recycled card that now
        // shows another entry.
        entry?.setOnLoaded(null)
        entry = null
        card.unbind()
    }

    override fun bind(entry: BasePresetData, drawable: Drawable?, style: LoaderListViewStyle, loading: Boolean) {
        super.bind(entry, drawable, style, loading)

        val pack = entry.pack

        card.setOnClickListener {
            onPresetEntrySelected(entry)
        }
        // The pro tag shows only for a pack that is not free and is pro. Both branches set
        // visibility because recycled cards keep the previous state.
        if (!pack.license().isFree && pack.license().isPro) {
            card.findViewById<View>(IdResources.card_pack_pro_tag)!!.visibility = View.VISIBLE
        } else {
            card.findViewById<View>(IdResources.card_pack_pro_tag)!!.visibility = View.GONE
        }
        val previewPath = entry.getDisplayPath(card.context)
        getTypeName()
        loadPreview(previewPath)
        card.findViewById<View>(IdResources.card_entry_pack_title)!!.fadeInOrOut(style != LoaderListViewStyle.COMPACT)

        card.findViewById<View>(IdResources.card_entry_pack_image)!!.fadeInOrOut(style != LoaderListViewStyle.COMPACT)
        card.findViewById<TextView>(IdResources.card_entry_pack_title)!!.text = pack.getName(card.context)
        val packImagePath = pack.getDisplayPath(card.context)
        getTypeName()
        Glide.with(card.findViewById<View>(IdResources.card_entry_pack_image))
            .load(packImagePath)
            .T0(MultiTransformation(m_2(), o_2()))
            .into(card.findViewById<ImageView>(IdResources.card_entry_pack_image))
        card.findViewById<View>(IdResources.card_entry_menu)!!.setOnClickListener {
            showEntryMenu(entry)
        }
        card.setOnLongClickListener {
            showEntryMenu(entry)
            // Returning true consumes the long press, so a normal click is not also delivered.
            true
        }

        bindTitleAndDescription(entry, style)
        // The name and title can change once the entry finishes loading, so they are rebound from
        // the load callback with the style captured at bind time.
        entry.setOnLoaded {
            bindTitleAndDescription(entry, style)
        }
        // The application context is passed rather than the card's, which is tied to the activity.
        entry.startLoad(card.context.applicationContext)
    }

}
