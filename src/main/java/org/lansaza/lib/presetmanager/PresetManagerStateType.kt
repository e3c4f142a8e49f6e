package org.lansaza.lib.presetmanager

/**
 * The possible state for a [PresetManager].
 */
enum class PresetManagerStateType {
    /**
     * Initial state of the PresetManager before any change
     */
    NOT_INITIALIZED,

    /**
     * No preset for the given configuration
     */
    NO_PRESET,

    /**
     * Currently loading a preset
     */
    LOADING,

    /**
     * Currently restoring a backup of a preset
     */
    RESTORING,

    /**
     * Currently saving a preset
     */
    SAVING,

    /**
     * Currently saving a restore point backup of a preset
     */
    SAVING_RESTORE_POINT,

    /**
     * Ready to be used
     */
    READY,

    /**
     * An error has occurred
     */
    ERROR
}
