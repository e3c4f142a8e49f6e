package org.lansaza.lib.loader.data

import org.lansaza.config.variants.PresetVariant

/**
 * An entry that belongs to one preset variant (wallpaper, widget, ...), e.g. a space.
 */
interface PresetVariantHolder {
    val presetVariant: PresetVariant
}
