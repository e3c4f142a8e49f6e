/*
 * Binds a preset pack card by passing it the pack and handing it the rate and uninstall callbacks.
 * Recycling clears both callbacks after the base reset, and the next bind sets them again.
 */
package org.lansaza.lib.loader.model

import org.lansaza.lib.loader.data.ProviderPack
import org.lansaza.lib.loader.data.PackListItem
import org.lansaza.lib.loader.widget.PresetPackCard

class PresetPackCardHolder(
    card: PresetPackCard,
    private val onPresetPackRate: (ProviderPack) -> Unit,
    private val onPresetPackUninstall: (ProviderPack) -> Unit
) : CardViewHolder<PresetPackCard>(card) {

    override fun onViewRecycled() {
        super.onViewRecycled()
        card.setOnPresetPackRate(null)
        card.setOnPresetPackUninstall(null)
    }

    fun bind(value: PackListItem) {
        card.bindPack(value.pack)
        card.setOnPresetPackRate(onPresetPackRate)
        card.setOnPresetPackUninstall(onPresetPackUninstall)
    }

    private val card = card
}
