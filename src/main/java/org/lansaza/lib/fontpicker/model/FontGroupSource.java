/*
 * Four font group sources, LOCAL, SYSTEM, PRESET and GOOGLE, with getEntries returning a Kotlin
 * EnumEntries list created once from values() at class initialization.
 */
package org.lansaza.lib.fontpicker.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum FontGroupSource {
    LOCAL,
    SYSTEM,
    PRESET,
    GOOGLE;

    private static final EnumEntries<FontGroupSource> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<FontGroupSource> getEntries() {
        return $ENTRIES;
    }
}
