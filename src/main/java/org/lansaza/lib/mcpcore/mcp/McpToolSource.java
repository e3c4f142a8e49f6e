/*
 * Enumerates three categories for classifying MCP tools, with a cached Kotlin entries list.
 */
package org.lansaza.lib.mcpcore.mcp;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

/**
 * Categorization of a Kustom MCP tool.
 */
public enum McpToolSource {
    ACTION,
    QUERY,
    BATCH;

    /**
     * Shared list built once from values(), in order ACTION, QUERY, BATCH.
     */
    private static final EnumEntries<McpToolSource> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<McpToolSource> getEntries() {
        return $ENTRIES;
    }
}
