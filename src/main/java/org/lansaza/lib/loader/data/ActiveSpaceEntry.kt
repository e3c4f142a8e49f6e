/*
 * Loader entry for one preset space, with its display text, configured flag and optional preview,
 * exposing the space's preset variant as its variant configuration.
 */
package org.lansaza.lib.loader.data

import android.net.Uri
import org.lansaza.config.PresetSpace
import org.lansaza.config.variants.PresetVariant

data class ActiveSpaceEntry(
    val id: PresetSpace,
    val title: CharSequence,
    val description: CharSequence,
    val configured: Boolean,
    val previewUri: Uri?,
    val canDeleteSpace: Boolean = false,
    override val presetVariant: PresetVariant = id.presetVariant,
) : LoaderEntry, PresetVariantHolder, VariantConfigProvider {

    override fun getVariantConfig(): PresetVariant = presetVariant

    /**
     * Compares by space id only, so changed text or preview still matches.
     */
    override fun equals(other: Any?): Boolean {
        return (other as? ActiveSpaceEntry)?.id == id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
