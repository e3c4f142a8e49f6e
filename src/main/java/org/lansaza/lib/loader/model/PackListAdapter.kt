/*
 * Shows content packs in a RecyclerView as inflated LoaderCard rows; assigning packs redraws every
 * row, binding hands each pack and the click callback to a PackBinder, and recycling unbinds the
 * holder first.
 */
package org.lansaza.lib.loader.model

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import bc.R as AppResources
import org.lansaza.lib.loader.data.ContentPack
import org.lansaza.lib.loader.widget.LoaderCard

class PackListAdapter(
    private val onPackClick: (ContentPack) -> Unit
) : RecyclerView.Adapter<CardViewHolder<out LoaderCard>>() {

    var packs: List<ContentPack> = emptyList()
        set(value) {
            field = value
            // Redraws all rows, since no per-item diff is computed.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackBinder {
        val layout = AppResources.layout.k_loader_card_preset_pack
        val cardView = LayoutInflater.from(parent.context).inflate(layout, parent, false)

        // The layout's root view must be a LoaderCard, or this cast throws ClassCastException.
        return PackBinder(cardView as LoaderCard)
    }

    override fun getItemCount(): Int = packs.size

    /**
     * The cast holds because onCreateViewHolder only creates PackBinder holders.
     */
    override fun onBindViewHolder(holder: CardViewHolder<out LoaderCard>, position: Int) {
        (holder as PackBinder).bindPack(packs[position], onPackClick)
    }

    override fun onViewRecycled(holder: CardViewHolder<out LoaderCard>) {
        holder.unbind()
        super.onViewRecycled(holder)
    }
}
