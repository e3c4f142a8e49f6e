package org.lansaza.lib.mcphttp.relay;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

/** Lifecycle states of the relay connection. */
public enum RelayStatus {
    /** Not connected. */
    DISCONNECTED,
    /** Currently opening the connection. */
    CONNECTING,
    /** Connection open. */
    CONNECTED,
    /** Disconnected while in background. */
    BACKGROUNDED,
    /** Last connect attempt failed. */
    ERROR;

    /**
     * Built once in declaration order. Reordering the states changes their ordinals and their
     * positions in this list.
     */
    private static final EnumEntries<RelayStatus> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<RelayStatus> getEntries() {
        return $ENTRIES;
    }
}
