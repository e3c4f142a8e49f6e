/*
 * Immutable loader entry that holds a title and a text string resource, used for the item that
 * picks a file from storage. Equality and hashing cover both ids. copy and copy$default return
 * modified copies, and component1 and component2 return title and then text.
 */
package org.lansaza.lib.loader.data;

import androidx.annotation.StringRes;
import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.jvm.JvmField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents entry to pick a file on the storage
 */
@StabilityInferred(parameters = 1)
public final class PickStorageEntry implements LoaderEntry {

    @JvmField
    public static final int STABLE = 0;
    @StringRes
    private final int titleRes;
    @StringRes
    private final int textRes;

    public PickStorageEntry(@StringRes int titleRes, @StringRes int textRes) {
        this.titleRes = titleRes;
        this.textRes = textRes;
    }

    /**
     * Bit 1 of mask keeps the entry's titleRes and bit 2 keeps its textRes. For example, mask 2
     * takes the new titleRes but keeps the old textRes, and mask 3 returns an equal copy whatever
     * the arguments are.
     */
    public static PickStorageEntry copy$default(PickStorageEntry entry, int titleRes, int textRes, int mask, Object marker) {
        return entry.copy((mask & 1) != 0 ? entry.titleRes : titleRes, (mask & 2) != 0 ? entry.textRes : textRes);
    }

    public final int component1() {
        return titleRes;
    }

    public final int component2() {
        return textRes;
    }

    @NotNull
    public final PickStorageEntry copy(@StringRes int titleRes, @StringRes int textRes) {
        return new PickStorageEntry(titleRes, textRes);
    }

    public final int getTextRes() {
        return textRes;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PickStorageEntry)) {
            return false;
        }
        PickStorageEntry entry = (PickStorageEntry) other;
        // Both ids must match. Comparing only the title would make two entries with different
        // texts equal while their hash codes still differ.
        if (titleRes != entry.titleRes) {
            return false;
        }
        return textRes == entry.textRes;
    }

    public final int getTitleRes() {
        return titleRes;
    }

    @Override
    public int hashCode() {
        // Title first, then text, with the multiplier 31; ids 2 and 3 give 2·31 + 3 = 65.
        return Integer.hashCode(titleRes) * 31 + Integer.hashCode(textRes);
    }

    @Override
    @NotNull
    public String toString() {
        return "PickStorageEntry(titleRes=" + titleRes + ", textRes=" + textRes + ")";
    }
}
