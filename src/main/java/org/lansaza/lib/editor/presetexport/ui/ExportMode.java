/*
 * Two export modes, PRESET and IMAGE, with getEntries returning a Kotlin EnumEntries list built
 * once from values() when the enum initializes.
 */
package org.lansaza.lib.editor.presetexport.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ExportMode {
    PRESET,
    IMAGE;

    private static final EnumEntries<ExportMode> ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<ExportMode> getEntries() {
        return ENTRIES;
    }
}
