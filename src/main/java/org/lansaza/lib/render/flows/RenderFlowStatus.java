/*
 * Three render flow states, IDLE, READY and RUNNING, plus a Kotlin EnumEntries list cached at
 * class initialization.
 */
package org.lansaza.lib.render.flows;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum RenderFlowStatus {
    IDLE,
    READY,
    RUNNING;

    private static final EnumEntries<RenderFlowStatus> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<RenderFlowStatus> getEntries() {
        return $ENTRIES;
    }
}
