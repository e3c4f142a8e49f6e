package org.lansaza.storage

import org.lansaza.config.PresetSpace

/**
 * A screen working on a preset: the key its settings are stored under, the preset archive it
 * reads from, and the space it writes into.
 */
interface PresetHost {
    fun getStorageKey(): String
    fun getPresetArchive(): String?
    fun getSpaceId(): PresetSpace?
}
