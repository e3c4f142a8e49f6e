/*
 * How an image source is drawn: as a bitmap, a vector or a movie. The constants are exposed as an
 * EnumEntries list and labeled through the Labeled default.
 */
package org.lansaza.lib.options;

import android.annotation.SuppressLint;
import android.content.Context;

import app.marker.RuntimeRetainedMarker;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;
import org.lansaza.lib.serialization.Labeled;

public enum BitmapMode implements Labeled {
    BITMAP, VECTOR, @RuntimeRetainedMarker MOVIE;

    /**
     * Built once from values(), so getEntries returns the same list on every call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<BitmapMode> getEntries() {
        return $ENTRIES;
    }

    @Override
    @SuppressLint("DiscouragedApi")
    @NotNull
    public String label(@NotNull Context context) {
        return Labeled.super.label(context);
    }
}
