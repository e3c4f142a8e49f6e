/*
 * List item wrapping a feature set with value equality: two selections are equal when their sets
 * hold the same features.
 */
package org.lansaza.lib.loader.data

import java.util.EnumSet

class FeatureSelection(val selected: EnumSet<PresetFeatureEnum>) : ListItem {
    override fun equals(other: Any?): Boolean {
        return (other as? FeatureSelection)?.let { it.selected == selected } ?: false
    }

    override fun hashCode(): Int {
        return selected.hashCode()
    }
}
