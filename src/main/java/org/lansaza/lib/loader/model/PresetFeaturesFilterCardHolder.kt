/*
 * Connects a feature filter card to a selection callback: bindFeatures sends each choice, which
 * may be null, to onFilterSelected and shows the current selection, and unbind removes the
 * listener.
 */
package org.lansaza.lib.loader.model

import org.lansaza.lib.loader.data.FeatureSelection
import org.lansaza.lib.loader.data.PresetFeatureEnum
import org.lansaza.lib.loader.widget.FeatureFilterCard

class PresetFeaturesFilterCardHolder(
    private val card: FeatureFilterCard,
    private val onFilterSelected: (PresetFeatureEnum?) -> Unit
) : BaseCardHolder<FeatureFilterCard>(card) {

    override fun unbind() {
        super.unbind()
        card.setListener(null)
    }

    fun bindFeatures(value: FeatureSelection) {
        card.setListener { onFilterSelected(it) }
        card.applySelection(value.getSelectedFeatures())
    }
}
