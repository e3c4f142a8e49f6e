/*
 * Shows a mixed list of DataEntry items in a RecyclerView, giving each entry class its own card
 * and holder. getItemViewType maps an entry's runtime class to an integer type, onCreateViewHolder
 * builds the card for that type and wires its click lambdas to PresetListener callbacks, and
 * onBindViewHolder casts the entry back by holder class and binds it. Some clicks pass through
 * private routing helpers that check the pack license first. The display properties are shared
 * state: itemDecoration is read when a card is created, and the other three when certain rows are
 * bound.
 */
package org.lansaza.lib.loader.model

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import org.lansaza.app.resources.R
import org.lansaza.lib.loader.data.ActionButtonsEntry
import org.lansaza.lib.loader.data.ActiveSpaceEntry
import org.lansaza.lib.loader.data.APKPresetPack
import org.lansaza.lib.loader.data.AdsEntry
import org.lansaza.lib.loader.data.CurrentSpaceEntry
import org.lansaza.lib.loader.data.DataEntry
import org.lansaza.lib.loader.data.EmptyListItemEntry
import org.lansaza.lib.loader.data.FeaturedPresetPack
import org.lansaza.lib.loader.data.PresetEntry
import org.lansaza.lib.loader.data.PresetFeaturesFilterEntry
import org.lansaza.lib.loader.data.PresetListFilterHeader
import org.lansaza.lib.loader.data.PresetPack
import org.lansaza.lib.loader.data.PresetPackHeaderEntry
import org.lansaza.lib.loader.data.PresetPackList
import org.lansaza.lib.loader.data.SectionFilterHeader
import org.lansaza.lib.loader.data.TextEntry
import org.lansaza.lib.loader.data.TextHeaderEntry
import org.lansaza.lib.loader.model.filter.DefaultPresetListFilter
import org.lansaza.lib.loader.options.LoaderListViewStyle
import org.lansaza.lib.loader.widget.ApkPresetPackView
import org.lansaza.lib.loader.widget.FeatureFilterCard
import org.lansaza.lib.loader.widget.LoaderCard
import org.lansaza.lib.loader.widget.PresetPackCard
import org.lansaza.lib.loader.widget.SectionFilterCard

/**
 * Every user action from a card ends in a call on callback, so the adapter itself keeps no state
 * beyond items and the display settings.
 */
class LoaderAdapter(private val callback: PresetListener):RecyclerView.Adapter<BaseCardHolder<out LoaderCard>>() {

    /**
     * Assigning a new list rebinds every row through notifyDataSetChanged, with no diffing, so the
     * list must be replaced as a whole rather than changed in place.
     */
    var items: List<DataEntry> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * backgroundDrawable, viewStyle and compact are only passed to PresetPickerEntryHolder and
     * PresetEntryCardHolder at bind time, and changing them does not notify, so rows already on
     * screen keep the old look until they are bound again.
     */
    var backgroundDrawable: Drawable? = null
    /**
     * Applied only to PresetPackCard views created after it is set; cards that already exist keep
     * their decoration.
     */
    var itemDecoration: RecyclerView.ItemDecoration? = null
    var viewStyle: LoaderListViewStyle = LoaderListViewStyle.NORMAL
    var compact: Boolean = false

    /**
     * Entries whose pack is an APKPresetPack go to onPackShare with that pack, and all other
     * entries go to onEntryEdit.
     */
    private fun openPresetEntry(entry: PresetEntry) {
        if (entry.pack is APKPresetPack) {
            callback.onPackShare(entry.pack as APKPresetPack)
        } else {
            callback.onEntryEdit(entry)
        }
    }

    private fun downloadOrOpenEntry(entry: PresetEntry) {
        // Purchase is offered only for a paid licence that is not owned. For example, an owned
        // paid pack or an unowned free pack both take the else branch.
        if (!entry.pack.license.isOwned() && entry.pack.license.isPaid()) {
            callback.onEntryPurchase(entry)
        } else {
            callback.onEntryRemove(entry)
        }
    }

    private fun downloadOrOpenPack(pack: PresetPack) {
        // Only a FeaturedPresetPack has its licence checked; any other PresetPack goes straight to
        // onPackSelected whatever its licence.
        if (pack is FeaturedPresetPack && !pack.license.isOwned() && pack.license.isPaid()) {
            callback.onPackPurchase(pack)
        } else {
            callback.onPackSelected(pack)
        }
    }

    override fun getItemCount(): Int = this.items.size

    override fun onBindViewHolder(holder: BaseCardHolder<out LoaderCard>, position: Int) {
        val item = this.items[position]

        // The casts depend on getItemViewType and onCreateViewHolder agreeing on which holder
        // serves which entry class, and a mismatch throws ClassCastException here. A holder class
        // that is not listed is left unbound.
        when (holder) {
            is SpaceEntryCardHolder -> holder.bind(item as CurrentSpaceEntry)
            is PresetPickerEntryHolder -> holder.bind(item as ActiveSpaceEntry, backgroundDrawable, viewStyle, compact)
            is PresetEntryCardHolder -> holder.bind(item as PresetEntry, backgroundDrawable, viewStyle, compact)
            is PresetPackListCardHolder -> holder.bind(item as PresetPackList)
            is PresetPackCardHolder -> holder.bind((item as PresetPack), true) {
                // The entry is captured at bind time, so the click opens the pack this card shows.
                callback.onPackSelected(item as PresetPack)
            }
            is FilterCardHolder -> holder.bind(item as PresetListFilterHeader)
            is PresetPackHeaderCardHolder -> holder.bind(item as PresetPackHeaderEntry)
            is ActionButtonsHolder -> holder.bind(item as ActionButtonsEntry)
            is SectionFilterHolder -> holder.bind(item as SectionFilterHeader)
            is PresetFeaturesFilterCardHolder -> holder.bind(item as PresetFeaturesFilterEntry)
            is EmptyListCardHolder -> holder.bind(item as EmptyListItemEntry)
            is TextHeaderHolder -> holder.bind(item as TextEntry)
            is AdsHolder -> holder.bind(item as AdsEntry)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseCardHolder<out LoaderCard> {
        val inflater = LayoutInflater.from(parent.context)

        val holder = when (viewType) {
            VIEW_TYPE_PRESET_PACK_LIST -> {
                val view = PresetPackCard(parent.context)
                // The decoration is set once per new card, since created holders are reused for
                // other positions of the same type.
                itemDecoration?.let { view.replaceItemDecoration(it) }
                PresetPackListCardHolder(view) { downloadOrOpenPack(it) }
            }
            VIEW_TYPE_PRESET_ENTRY -> {
                // The same layout is inflated for VIEW_TYPE_ACTIVE_SPACE, so the two types differ
                // only in holder and callbacks.
                val view = inflater.inflate(R.layout.k_loader_card_preset_entry, parent, false) as LoaderCard
                // The five lambdas are handed to the holder in a fixed order, and the holder
                // decides which control fires each one, so swapping two would route clicks to the
                // wrong action.
                PresetEntryCardHolder(
                    view,
                    { downloadOrOpenEntry(it) },
                    { openPresetEntry(it) },
                    { callback.onEntryClick(it) },
                    { downloadOrOpenPack(it) },
                    { callback.onEntryLongClick(it) },
                )
            }
            VIEW_TYPE_ACTIVE_SPACE -> {
                val view = inflater.inflate(R.layout.k_loader_card_preset_entry, parent, false) as LoaderCard
                PresetPickerEntryHolder(
                    view,
                    { callback.onEntryDeleted(it) },
                    { callback.onEntryShare(it) },
                    { callback.onEntryDownload(it) }
                )
            }
            VIEW_TYPE_SECTION_FILTER -> {
                val view = SectionFilterCard(parent.context)
                SectionFilterHolder(view) { callback.onFilterApplied(it) }
            }
            VIEW_TYPE_FILTER_HEADER -> {
                val view =
                    inflater.inflate(R.layout.k_loader_card_preset_list_filter_header, parent, false) as LoaderCard
                FilterCardHolder(
                    view,
                    { callback.onRefresh() },
                    { callback.onFilterApplied(DefaultPresetListFilter()) }
                )
            }
            VIEW_TYPE_ACTION_BUTTONS -> {
                val view = inflater.inflate(R.layout.k_loader_card_action_buttons, parent, false) as LoaderCard
                ActionButtonsHolder(view) { callback.onActionSelected(it) }
            }
            VIEW_TYPE_APK_PACK -> {
                val view = ApkPresetPackView(parent.context)
                PresetPackHeaderCardHolder(view, { callback.onPackInstall(it) }, { callback.onPackShare(it) })
            }
            VIEW_TYPE_PRESET_PACK -> {
                val view = inflater.inflate(R.layout.k_loader_card_preset_pack, parent, false) as LoaderCard
                // Makes the inner card fill the row and marks the card as full width, so the span
                // step below gives it the whole grid row.
                val layout = view.findViewById<CardView>(R.id.card_main)
                val lp = layout.layoutParams
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                view.findViewById<CardView>(R.id.card_main).layoutParams = lp
                view.setFullWidth(true)
                // This holder gets no click handler here; onBindViewHolder supplies it with each
                // bind.
                PresetPackCardHolder(view)
            }
            VIEW_TYPE_FEATURES_FILTER -> {
                val view = FeatureFilterCard(parent.context)
                PresetFeaturesFilterCardHolder(view) {
                    callback.onFilterChanged(it)
                }
            }
            VIEW_TYPE_CURRENT_SPACE -> {
                val view = inflater.inflate(R.layout.k_loader_card_current_space_entry, parent, false) as LoaderCard
                SpaceEntryCardHolder(
                    view,
                    { callback.onSpaceEdit(it) },
                    { callback.onSpaceSelected(it) }
                )
            }
            VIEW_TYPE_EMPTY_ITEM -> {
                val view = inflater.inflate(R.layout.k_loader_card_empty_list_item_entry, parent, false) as LoaderCard
                EmptyListCardHolder(view)
            }
            VIEW_TYPE_TEXT_HEADER -> {
                val view = inflater.inflate(R.layout.k_loader_card_text_header, parent, false) as LoaderCard
                TextHeaderHolder(view)
            }
            VIEW_TYPE_ADS -> {
                val view = inflater.inflate(R.layout.k_loader_card_ads_entry, parent, false) as LoaderCard
                AdsHolder(view)
            }
            else -> throw RuntimeException("Invalid item view type $viewType")
        }

        // Full width cards take the whole row of the staggered grid
        (holder.itemView as? LoaderCard)
            ?.apply {
                layoutParams = StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    setFullSpan(isFullWidth())
                }
            }

        return holder;
    }

    override fun onViewRecycled(holder: BaseCardHolder<out LoaderCard>) {
        // Unbinding runs before the superclass call so the holder drops its references to the old
        // entry before it is reused.
        holder.unbind()
        super.onViewRecycled(holder)
    }

    override fun getItemViewType(position: Int): Int {
        // When an entry matches more than one branch, the first wins, so the order of these checks
        // decides the type of any entry class that extends another. Any class that is not listed
        // throws, with its class and position in the message.
        return when (val item = this.items[position]) {
            is CurrentSpaceEntry -> VIEW_TYPE_CURRENT_SPACE
            is ActiveSpaceEntry -> VIEW_TYPE_ACTIVE_SPACE
            is PresetPackList -> VIEW_TYPE_PRESET_PACK_LIST
            is PresetPack -> VIEW_TYPE_PRESET_PACK
            is PresetEntry -> VIEW_TYPE_PRESET_ENTRY
            is SectionFilterHeader -> VIEW_TYPE_SECTION_FILTER
            is PresetListFilterHeader -> VIEW_TYPE_FILTER_HEADER
            is ActionButtonsEntry -> VIEW_TYPE_ACTION_BUTTONS
            is PresetPackHeaderEntry -> VIEW_TYPE_APK_PACK
            is PresetFeaturesFilterEntry -> VIEW_TYPE_FEATURES_FILTER
            is EmptyListItemEntry -> VIEW_TYPE_EMPTY_ITEM
            is TextHeaderEntry -> VIEW_TYPE_TEXT_HEADER
            is AdsEntry -> VIEW_TYPE_ADS
            else -> throw RuntimeException("Invalid item type ${item::class} $item at $position")
        }
    }

    /**
     * The numbers only need to be distinct from one another, because RecyclerView keeps a separate
     * pool of recycled views for each type.
     */
    companion object {
        private const val VIEW_TYPE_PRESET_PACK_LIST = 1

        private const val VIEW_TYPE_PRESET_ENTRY = 2

        private const val VIEW_TYPE_ACTIVE_SPACE = 3

        private const val VIEW_TYPE_SECTION_FILTER = 4

        private const val VIEW_TYPE_FILTER_HEADER = 5

        private const val VIEW_TYPE_ACTION_BUTTONS = 6

        private const val VIEW_TYPE_APK_PACK = 7

        private const val VIEW_TYPE_PRESET_PACK = 8

        private const val VIEW_TYPE_FEATURES_FILTER = 9

        private const val VIEW_TYPE_CURRENT_SPACE = 10

        private const val VIEW_TYPE_EMPTY_ITEM = 11

        private const val VIEW_TYPE_TEXT_HEADER = 12

        private const val VIEW_TYPE_ADS = 13
    }
}
