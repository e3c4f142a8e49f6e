/*
 * Toolbar title sizes, each mapped to a header text appearance style. BIG uses the largest header
 * of the three, NORMAL the middle one and SMALL the smallest.
 */
package org.lansaza.app;

import androidx.annotation.StyleRes;

import kotlin.NoWhenBranchMatchedException;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum KActivityToolbarTitleStyle {
    NORMAL,
    BIG,
    SMALL;

    /**
     * Entry list built once from values() and returned by getEntries.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<KActivityToolbarTitleStyle> getEntries() {
        return $ENTRIES;
    }

    /**
     * Maps BIG, NORMAL and SMALL to Header4, Header5 and Header6.
     */
    @StyleRes
    public final int getTextAppearance() {
        switch (this) {
            case BIG:
                return nc.R.style.KustomTheme_TextAppearance_Header4;
            case NORMAL:
                return nc.R.style.KustomTheme_TextAppearance_Header5;
            case SMALL:
                return nc.R.style.KustomTheme_TextAppearance_Header6;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
