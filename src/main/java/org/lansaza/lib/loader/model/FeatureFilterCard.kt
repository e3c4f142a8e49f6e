package org.lansaza.lib.loader.model

import org.lansaza.lib.loader.data.FeatureFilterEntry
import org.lansaza.lib.loader.data.PresetFeatureEnum
import org.lansaza.lib.loader.widget.FeatureFilterView

/**
 * View Holder for the [FeatureFilterView]
 *
 * @property card: The inner feature filter card view
 * @property onFilterSelected: Callback to be invoke when filter switched
 */
class FeatureFilterCard(
    private val card: FeatureFilterView,
    private val onFilterSelected: (feature: PresetFeatureEnum) -> Unit,
) : CardViewHolder<FeatureFilterView>(card) {

    override fun unbind() {
        super.unbind()
        // Drop the listener so a recycled view cannot report selections to this holder's callback.
        card.setOnFeatureSelected(null)
    }

    fun bind(entry: FeatureFilterEntry) {
        // The listener is set before the features so that selections made after this bind reach
        // the current callback.
        card.setOnFeatureSelected { onFilterSelected(it) }
        card.setFeatures(entry.features)
    }
}
