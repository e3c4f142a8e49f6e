package org.lansaza.api.preset

/**
 * The features a preset uses, as the bit mask PresetInfo.features stores.
 */
class PresetFeatures(val features: Int) {

    /**
     * True when every bit of [feature] is set.
     */
    fun hasFeature(feature: Int): Boolean = feature != 0 && (features and feature) == feature
}
