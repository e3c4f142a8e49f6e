package org.lansaza.lib.presetmanager

/**
 * Types of IO request for the [PresetManager] (loading, saving and saving restore points)
 */
enum class PresetManagerIORequestType {
    /**
     * LOAD covers both loading an archive and restoring a backup.
     */
    LOAD,
    SAVE,
    SAVE_RESTORE_POINT,
}
