/*
 * Enumerates the five value types a tool parameter can take, in declaration order.
 */
package org.lansaza.lib.mcpcore;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

/**
 * Type of a tool parameter.
 */
public enum ParamType {
    STRING,
    INT,
    FLOAT,
    BOOLEAN,
    JSON;

    /**
     * Created once from values(), and every getEntries call returns it.
     */
    private static final EnumEntries<ParamType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<ParamType> getEntries() {
        return $ENTRIES;
    }
}
