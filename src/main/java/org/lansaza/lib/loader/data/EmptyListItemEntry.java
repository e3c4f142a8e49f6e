/*
 * Immutable value entry for the loader list that holds three resource ids: an image, a title and a
 * body text. Two entries are equal when all three ids match. copy and copy$default build modified
 * copies, and component1 to component3 return the fields in constructor order.
 */
package org.lansaza.lib.loader.data;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.jvm.JvmField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents an empty list item with a drawable, a title and a text
 */
@StabilityInferred(parameters = 1)
public final class EmptyListItemEntry implements LoaderEntry {

    @JvmField
    public static final int STABLE = 0;
    @DrawableRes
    private final int drawableRes;
    @StringRes
    private final int titleRes;
    @StringRes
    private final int textRes;

    public EmptyListItemEntry(@DrawableRes int drawableRes, @StringRes int titleRes, @StringRes int textRes) {
        this.drawableRes = drawableRes;
        this.titleRes = titleRes;
        this.textRes = textRes;
    }

    /**
     * Each bit of mask chooses between keeping the entry's own value and taking the argument: bit
     * 1 drawableRes, bit 2 titleRes, bit 4 textRes. For example, mask 5 (binary 101) keeps
     * drawableRes and textRes and takes only the titleRes argument; mask 0 takes all three
     * arguments.
     */
    public static EmptyListItemEntry copy$default(EmptyListItemEntry entry, int drawableRes, int titleRes, int textRes, int mask, Object marker) {
        return entry.copy((mask & 1) != 0 ? entry.drawableRes : drawableRes, (mask & 2) != 0 ? entry.titleRes : titleRes, (mask & 4) != 0 ? entry.textRes : textRes);
    }

    /**
     * component1, component2 and component3 follow the constructor's parameter order (drawable,
     * title, text), which differs from the getter order further down.
     */
    public final int component1() {
        return drawableRes;
    }

    public final int component2() {
        return titleRes;
    }

    public final int component3() {
        return textRes;
    }

    @NotNull
    public final EmptyListItemEntry copy(@DrawableRes int drawableRes, @StringRes int titleRes, @StringRes int textRes) {
        return new EmptyListItemEntry(drawableRes, titleRes, textRes);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EmptyListItemEntry)) {
            return false;
        }
        EmptyListItemEntry entry = (EmptyListItemEntry) other;
        // All three ids take part in equality, and hashCode below mixes the same three fields, so
        // equal entries always hash alike.
        if (drawableRes != entry.drawableRes) {
            return false;
        }
        if (titleRes != entry.titleRes) {
            return false;
        }
        return textRes == entry.textRes;
    }

    public final int getDrawableRes() {
        return drawableRes;
    }

    public final int getTextRes() {
        return textRes;
    }

    public final int getTitleRes() {
        return titleRes;
    }

    @Override
    public int hashCode() {
        // Combines the fields with the multiplier 31 in declaration order; for ids 1, 2 and 3 it
        // gives (1·31 + 2)·31 + 3 = 1026.
        return (Integer.hashCode(drawableRes) * 31 + Integer.hashCode(titleRes)) * 31 + Integer.hashCode(textRes);
    }

    @Override
    @NotNull
    public String toString() {
        return "EmptyListItemEntry(drawableRes=" + drawableRes + ", titleRes=" + titleRes + ", textRes=" + textRes + ")";
    }
}
