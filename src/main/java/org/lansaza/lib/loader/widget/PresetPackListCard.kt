/*
 * Inflates a layout holding a RecyclerView, makes that list scroll horizontally with a snap helper
 * attached, and lets callers replace its adapter and item decoration later. Every step finds the
 * list by R.id.card_list, so the inflated layout must contain that id.
 */
package org.lansaza.lib.loader.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.lansaza.lib.widget.GravitySnapHelper
import ya.R

/**
 * A card that displays a horizontal, snapping list of preset packs
 */
@StabilityInferred(parameters = 0)
class PresetPackListCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LoaderCard(context, attrs, defStyleAttr) {

    override var isFullSpan = true

    override var hasNoMargin = true

    init {
        // Inflation must come before the findViewById below, since the list only exists once the
        // layout is attached to this card.
        LayoutInflater.from(context).inflate(R.layout.k_loader_card_preset_pack_list, this)
        val cardList = findViewById<RecyclerView>(R.id.card_list)
        cardList!!.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        GravitySnapHelper(Gravity.START).apply {
            attachToRecyclerView(cardList)
        }
    }

    /**
     * Passing null detaches the current adapter and empties the list.
     */
    fun setAdapter(adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>?) {
        findViewById<RecyclerView>(R.id.card_list)!!.adapter = adapter
    }

    fun setItemDecoration(itemDecoration: RecyclerView.ItemDecoration) {
        val recyclerView = findViewById<RecyclerView>(R.id.card_list)
        // Clearing all existing decorations first means repeated calls leave exactly one
        // decoration instead of stacking spacing, for example from two calls during rebinding.
        while (recyclerView!!.itemDecorationCount > 0) {
            recyclerView!!.removeItemDecorationAt(0)
        }
        recyclerView!!.addItemDecoration(itemDecoration)
    }
}
