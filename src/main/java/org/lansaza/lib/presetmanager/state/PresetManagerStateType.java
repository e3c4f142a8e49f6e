/*
 * Nine preset manager states, ranging over NOT_INITIALIZED, loading, saving and restoring to READY
 * or ERROR; getEntries returns a list built once when the enum initializes.
 */
package org.lansaza.lib.presetmanager.state;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum PresetManagerStateType {
    NOT_INITIALIZED,
    NO_PRESET,
    LOADING,
    PRESET_CHANGED,
    RESTORING,
    SAVING,
    SAVING_RESTORE_POINT,
    READY,
    ERROR;

    private static final EnumEntries<PresetManagerStateType> ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<PresetManagerStateType> getEntries() {
        return ENTRIES;
    }
}
