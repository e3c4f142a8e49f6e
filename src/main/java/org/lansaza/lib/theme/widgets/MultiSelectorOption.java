/*
 * Two selector options, Option and Background, with getEntries returning a Kotlin EnumEntries list
 * built once from values().
 */
package org.lansaza.lib.theme.widgets;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum MultiSelectorOption {
    Option,
    Background;

    private static final EnumEntries<MultiSelectorOption> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<MultiSelectorOption> getEntries() {
        return $ENTRIES;
    }
}
