/*
 * Wires a preset feature chip card to a selection callback and marks the chips from the entry's
 * current selection.
 */
package org.lansaza.lib.loader.model

import org.lansaza.lib.loader.data.FeatureSelection
import org.lansaza.lib.loader.data.PresetFeatureEnum
import org.lansaza.lib.loader.widget.PresetFeatureCard

class FeatureFilterBinder(
    private val card: PresetFeatureCard,
    private val onFilterSelected: (PresetFeatureEnum?) -> Unit,
) : CardViewHolder<PresetFeatureCard>(card) {

    override fun unbind() {
        super.unbind()
        // Clearing the listener on unbind stops a recycled card from reporting chip taps to the
        // callback it was bound with earlier.
        card.setOnFeatureSelected(null)
    }

    fun bindEntry(entry: FeatureSelection) {
        card.setOnFeatureSelected { onFilterSelected(it) }
        card.updateChips(entry.selected)
    }
}
