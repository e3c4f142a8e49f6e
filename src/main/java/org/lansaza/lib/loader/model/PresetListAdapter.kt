/*
 * Adapts a mixed list of loader items (spaces, packs, preset entries, filter and text headers,
 * placeholders, storage picker) into card views for a RecyclerView, with one view type per item
 * class. getItemViewType maps each item's class to a TYPE_ constant, onCreateViewHolder builds the
 * matching holder and wires its clicks to the PresetListCallback, and onBindViewHolder picks the
 * binding by holder class and casts the item to the class that type was chosen for. The three
 * methods must stay in step: an item class missing from any one of them either throws or leaves
 * its card unbound. Licence checks for preset entries and featured packs route taps to
 * onLoadStateChanged instead of opening or selecting them.
 */
package org.lansaza.lib.loader.model

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import org.lansaza.lib.loader.data.ActionHeader
import org.lansaza.lib.loader.data.ActiveSpaceEntry
import org.lansaza.lib.loader.data.BasePresetData
import org.lansaza.lib.loader.data.ContentPack
import org.lansaza.lib.loader.data.CurrentSpaceEntry
import org.lansaza.lib.loader.data.EmptyListItemEntry
import org.lansaza.lib.loader.data.FeatureSelection
import org.lansaza.lib.loader.data.FeaturedEntry
import org.lansaza.lib.loader.data.FilterHeaderEntry
import org.lansaza.lib.loader.data.ListItem
import org.lansaza.lib.loader.data.LoaderPlaceholderEntry
import org.lansaza.lib.loader.data.MessageItem
import org.lansaza.lib.loader.data.PackList
import org.lansaza.lib.loader.data.PackListItem
import org.lansaza.lib.loader.data.PickStorageEntry
import org.lansaza.lib.loader.data.PresetVersion
import org.lansaza.lib.loader.data.ProviderPack
import org.lansaza.lib.loader.data.TextHeaderEntry
import org.lansaza.lib.loader.model.filter.ExploreFilter
import org.lansaza.lib.loader.model.filter.LoaderFilter
import org.lansaza.lib.loader.options.LoaderListViewStyle
import org.lansaza.lib.loader.widget.LoaderCard
import org.lansaza.lib.loader.widget.PresetPackListCard
import org.lansaza.lib.loader.widget.SectionFilterHeaderCard
import org.lansaza.lib.loader.widget.PresetPackCard
import org.lansaza.lib.loader.widget.PresetFeatureCard
import res.R

class PresetListAdapter(
    private val callback: PresetListCallback
) : RecyclerView.Adapter<CardViewHolder<out LoaderCard>>() {

    /**
     * style, compactMode and divider are passed to binders on each bind, so changing them triggers
     * no refresh and only affects rows bound afterwards, unless items is reassigned.
     */
    var style: LoaderListViewStyle = LoaderListViewStyle.NORMAL

    var compactMode: Boolean = false

    var divider: Drawable? = null
    /**
     * Read only when a TYPE_PACK_LIST holder is created, so cards made before a change keep the
     * old decoration.
     */
    var itemDecoration: RecyclerView.ItemDecoration? = null

    var items: List<ListItem> = emptyList()
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            // The field is stored before notifying, because the notify leads to getItemCount and
            // binds that read items.
            field = value
            // Rebinds every row with no diffing, so any assignment, even of an equal list, redraws
            // the whole list.
            notifyDataSetChanged()
        }

    override fun onViewRecycled(holder: CardViewHolder<out LoaderCard>) {
        // The holder releases its card's bindings before RecyclerView puts it in the pool, so a
        // recycled card holds no old item when it is reused.
        holder.unbind()
        super.onViewRecycled(holder)
    }

    private fun openPresetEntry(entry: BasePresetData) {
        entry.getPack().let {
            if (it is ProviderPack) {
                callback.onPackUninstalled(it)
                return
            }
        }
        callback.onPresetOpened(entry)
    }

    // Entries from packs that are not licensed yet but can be installed go to install first
    private fun handlePresetEntry(entry: BasePresetData) {
        // Example: with isUserPro false and packRequiresPro true the entry goes to
        // onLoadStateChanged; with isUserPro true it opens whatever packRequiresPro says, and with
        // packRequiresPro false it opens for any user.
        if (!entry.getPack().license.isUserPro && entry.getPack().license.packRequiresPro) {
            callback.onLoadStateChanged(entry)
        } else {
            callback.onPresetOpened(entry)
        }
    }

    /**
     * Only FeaturedEntry packs are sent to install when unlicensed and installable. Every other
     * pack goes to onPackSelected whatever its license state.
     */
    private fun handlePresetPack(pack: ContentPack) {
        if (pack is FeaturedEntry && !pack.license.isUserPro && pack.license.packRequiresPro) {
            callback.onLoadStateChanged(pack)
        } else {
            callback.onPackSelected(pack)
        }
    }

    /**
     * Dispatches by holder class, not by view type, and casts items[position] to the class
     * getItemViewType paired with that holder, so a mismatch between the two methods throws
     * ClassCastException here. A holder matching no branch is left unbound.
     */
    override fun onBindViewHolder(holder: CardViewHolder<out LoaderCard>, position: Int) {
        if (holder is SpaceCardHolder) {
            holder.bind(items[position] as CurrentSpaceEntry)
        } else if (holder is PresetPickerEntryBinder) {
            holder.bind(items[position] as ActiveSpaceEntry, divider, style, compactMode)
        } else if (holder is PresetEntryCardBinder) {
            holder.bind(items[position] as BasePresetData, divider, style, compactMode)
        } else if (holder is NestedListCardHolder) {
            holder.bind(items[position] as PackList)
        } else if (holder is PackBinder) {
            // Taps on these cards call onPackSelected directly, without the licence check in
            // handlePresetPack.
            val pack = items[position] as ContentPack
            holder.bindPack(pack) {
                // The pack is captured at bind time, so the callback gets the pack this card
                // shows even if items is reassigned before the card is rebound.
                callback.onPackSelected(pack)
            }
        } else if (holder is FilterEntryBinder) {
            holder.bindEntry(items[position] as MessageItem)
        } else if (holder is PresetPackCardHolder) {
            holder.bind(items[position] as PackListItem)
        } else if (holder is HeaderActionsBinder) {
            holder.bindActions(items[position] as ActionHeader)
        } else if (holder is FilterSectionCardHolder) {
            holder.bind(items[position] as FilterHeaderEntry)
        } else if (holder is FeatureFilterBinder) {
            holder.bindEntry(items[position] as FeatureSelection)
        } else if (holder is EmptyListCardHolder) {
            holder.bind(items[position] as EmptyListItemEntry)
        } else if (holder is TextCardHolder) {
            holder.bind(items[position] as TextHeaderEntry)
        } else if (holder is AdsBinder) {
            holder.bindAds(items[position] as LoaderPlaceholderEntry)
        } else if (holder is AdsCardHolder) {
            holder.bind(items[position] as PresetVersion)
        } else if (holder is StoragePickerCardHolder) {
            holder.bind(items[position] as PickStorageEntry)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder<out LoaderCard> {
        val inflater = LayoutInflater.from(parent.context)
        // Every inflate uses attachToRoot false so RecyclerView attaches the view itself, and each
        // cast to LoaderCard needs the layout's root view to be a LoaderCard.
        val item : CardViewHolder<out LoaderCard> = when (viewType) {
            TYPE_PACK_LIST -> NestedListCardHolder(
                PresetPackListCard(parent.context).apply {
                    // Applied once at creation; this is the only place the adapter's
                    // itemDecoration is used.
                    this@PresetListAdapter.itemDecoration?.let {
                        setItemDecoration(it)
                    }
                },
                ::handlePresetPack
            )
            // Entry taps go through handlePresetEntry and taps on the entry's pack through
            // handlePresetPack; delete and pin actions go straight to the callback.
            TYPE_PRESET_ENTRY -> PresetEntryCardBinder(
                inflater.inflate(
                    R.layout.k_loader_card_preset_entry,
                    parent,
                    false
                ) as LoaderCard,
                ::handlePresetEntry,
                callback::showDeleteDialog,
                callback::toggleEntryPinned,
                ::handlePresetPack,
                callback::isEntryPinned
            )
            TYPE_PRESET_PACK -> {
                PackBinder(
                    (inflater.inflate(
                        R.layout.k_loader_card_preset_pack,
                        parent,
                        false
                    ) as LoaderCard)
                        .apply {
                            // The !! throws NullPointerException if the layout has no card_main
                            // view. The params are read, changed and assigned back, because a
                            // changed width takes effect only once layoutParams is set again.
                            val params = findViewById<CardView>(R.id.card_main)!!.layoutParams
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT
                            findViewById<CardView>(R.id.card_main)!!.layoutParams = params
                            // This flag is copied into the StaggeredGridLayoutManager params
                            // below, so the pack card spans every column.
                            isFullSpan = true
                        }
                )
            }
            TYPE_PRESET_PACK_HEADER -> {
                PresetPackCardHolder(
                    PresetPackCard(parent.context),
                    callback::openPackSettings,
                    callback::onPackUninstalled
                )
            }
            // Uses the same layout as TYPE_PRESET_ENTRY but a different binder, whose callbacks
            // change list properties, style, options and sort instead of opening entries.
            TYPE_ACTIVE_SPACE -> PresetPickerEntryBinder(
                inflater.inflate(
                    R.layout.k_loader_card_preset_entry,
                    parent,
                    false
                ) as LoaderCard,
                callback::onPropertyChanged,
                callback::onStyleChanged,
                callback::onOptionChanged,
                callback::onSortChanged,
            )
            TYPE_CURRENT_SPACE -> SpaceCardHolder(
                inflater.inflate(
                    R.layout.k_loader_card_current_space_entry,
                    parent,
                    false
                ) as LoaderCard,
                callback::openSpace,
                callback::openSpacesPicker
            )
            TYPE_SECTION_FILTER -> FilterSectionCardHolder(
                SectionFilterHeaderCard(parent.context),
                callback::onFilterSelected
            )
            TYPE_FEATURES_FILTER -> FeatureFilterBinder(
                PresetFeatureCard(parent.context),
                callback::onFilterChanged
            )
            TYPE_LIST_FILTER_HEADER -> {
                FilterEntryBinder(
                    inflater.inflate(
                        R.layout.k_loader_card_preset_list_filter_header,
                        parent,
                        false
                    ) as LoaderCard,
                    { callback.onRefresh() },
                    { callback.onFilterSelected(ExploreFilter()) }
                )
            }
            TYPE_ACTION_BUTTONS -> {
                HeaderActionsBinder(
                    inflater.inflate(
                        R.layout.k_loader_card_action_buttons,
                        parent,
                        false
                    ) as LoaderCard,
                    callback::onAction
                )
            }
            TYPE_EMPTY_LIST ->
                EmptyListCardHolder(
                    inflater.inflate(
                        R.layout.k_loader_card_empty_list_item_entry,
                        parent,
                        false
                    ) as LoaderCard
                )
            TYPE_TEXT_HEADER -> {
                TextCardHolder(
                    inflater.inflate(
                        R.layout.k_loader_card_text_header,
                        parent,
                        false
                    ) as LoaderCard
                )
            }
            TYPE_ADS ->  AdsBinder(
                inflater.inflate(
                    R.layout.k_loader_card_ads_entry,
                    parent,
                    false
                ) as LoaderCard
            )
            TYPE_PICK_STORAGE -> StoragePickerCardHolder(
                inflater.inflate(
                    R.layout.k_loader_card_pick_storage_entry,
                    parent,
                    false
                ) as LoaderCard,
                { callback.onAction(LoaderFilter.IMPORT_PRESET) }
            )
            TYPE_NATIVE_ADS -> AdsCardHolder(
                inflater.inflate(
                    R.layout.k_loader_card_ads_native_entry,
                    parent,
                    false
                ) as LoaderCard,
                {
                    // Called with null, so onLoadStateChanged must accept a null argument; here no
                    // entry or pack is involved.
                    callback.onLoadStateChanged(null)
                }
            )
            else -> {
                // Only reached if getItemViewType returns a value with no branch here.
                throw RuntimeException("Invalid item view type $viewType")
            }
        }
        (item.itemView as? LoaderCard)?.let { card ->
            val layoutParams = StaggeredGridLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Replaces the params set by inflation: every card is full width and wraps its height,
            // and only cards with isFullSpan true, such as TYPE_PRESET_PACK, span all columns of a
            // staggered grid.
            layoutParams.isFullSpan = card.isFullSpan
            card.layoutParams = layoutParams
        }
        return item
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        // The first matching check wins, so an item that is an instance of more than one listed
        // class gets the earlier type. For example, an item that is both a ContentPack and a
        // BasePresetData is shown as a pack card. Any item that matches no class throws instead of
        // being skipped.
        return when {
            item is CurrentSpaceEntry -> TYPE_CURRENT_SPACE
            item is ActiveSpaceEntry -> TYPE_ACTIVE_SPACE
            item is PackList -> TYPE_PACK_LIST
            item is ContentPack -> TYPE_PRESET_PACK
            item is BasePresetData -> TYPE_PRESET_ENTRY
            item is FilterHeaderEntry -> TYPE_SECTION_FILTER
            item is MessageItem -> TYPE_LIST_FILTER_HEADER
            item is ActionHeader -> TYPE_ACTION_BUTTONS
            item is PackListItem -> TYPE_PRESET_PACK_HEADER
            item is FeatureSelection -> TYPE_FEATURES_FILTER
            item is EmptyListItemEntry -> TYPE_EMPTY_LIST
            item is TextHeaderEntry -> TYPE_TEXT_HEADER
            item is LoaderPlaceholderEntry -> TYPE_ADS
            item is PresetVersion -> TYPE_NATIVE_ADS
            item is PickStorageEntry -> TYPE_PICK_STORAGE
            else -> throw RuntimeException("Invalid item type ${item::class} $item at $position")
        }
    }

    companion object {
        /**
         * Values are distinct, from 1 to 15. A new item class needs a constant here, a check in
         * getItemViewType, a branch in onCreateViewHolder and a binding in onBindViewHolder.
         */
        private const val TYPE_PACK_LIST = 1
        private const val TYPE_PRESET_ENTRY = 2
        private const val TYPE_ACTIVE_SPACE = 3
        private const val TYPE_SECTION_FILTER = 4
        private const val TYPE_LIST_FILTER_HEADER = 5
        private const val TYPE_ACTION_BUTTONS = 6
        private const val TYPE_PRESET_PACK_HEADER = 7
        private const val TYPE_PRESET_PACK = 8
        private const val TYPE_FEATURES_FILTER = 9
        private const val TYPE_CURRENT_SPACE = 10
        private const val TYPE_EMPTY_LIST = 11
        private const val TYPE_TEXT_HEADER = 12
        private const val TYPE_ADS = 13
        private const val TYPE_PICK_STORAGE = 14
        private const val TYPE_NATIVE_ADS = 15
    }
}
