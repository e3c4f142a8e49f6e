/*
 * Wraps the active space entry that marks the current space and takes its preset variant by
 * default; equality and hashing use only the wrapped space id.
 */
package org.lansaza.lib.loader.data

import org.lansaza.config.variants.PresetVariant

data class CurrentSpaceEntry(
    val activeSpaceEntry: ActiveSpaceEntry,
    override val presetVariant: PresetVariant = activeSpaceEntry.presetVariant,
) : LoaderEntry, PresetVariantHolder {

    /**
     * Key is the space id's URI as a string.
     */
    val spaceKey: String
        get() = activeSpaceEntry.id.toUri().toString()

    override fun equals(other: Any?): Boolean {
        return (other as? CurrentSpaceEntry)?.activeSpaceEntry?.id == activeSpaceEntry.id
    }

    override fun hashCode(): Int {
        return activeSpaceEntry.id.hashCode()
    }
}
