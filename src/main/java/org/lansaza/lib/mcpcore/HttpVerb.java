/*
 * Enumerates five HTTP request methods and exposes them as a Kotlin EnumEntries list.
 */
package org.lansaza.lib.mcpcore;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

/**
 * HTTP verb.
 */
public enum HttpVerb {
    GET,
    POST,
    PUT,
    PATCH,
    DELETE;

    /**
     * Built once at class load, and getEntries returns this same list.
     */
    private static final EnumEntries<HttpVerb> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<HttpVerb> getEntries() {
        return $ENTRIES;
    }
}
