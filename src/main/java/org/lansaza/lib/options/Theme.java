/*
 * Lists the colour themes and gives a stable list of its constants, whether a theme is dark, and a
 * label taken from the Labeled interface's default.
 */
package org.lansaza.lib.options;

import android.annotation.SuppressLint;
import android.content.Context;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;
import org.lansaza.lib.serialization.Labeled;

import app.marker.RuntimeRetainedMarker;

public enum Theme implements Labeled {
    DEFAULT,
    DARK,
    LIGHT,
    @RuntimeRetainedMarker DARK_NEW,
    @RuntimeRetainedMarker LIGHT_NEW,
    SYSTEM;

    /**
     * Built once from values(), so getEntries returns the same list on every call.
     */
    private static final EnumEntries<Theme> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<Theme> getEntries() {
        return $ENTRIES;
    }

    public boolean isDark() {
        // Only the two dark constants count; DEFAULT and SYSTEM are never reported dark here.
        return this == DARK || this == DARK_NEW;
    }

    @Override
    @SuppressLint("DiscouragedApi")
    @NotNull
    public String label(@NotNull Context context) {
        return Labeled.super.label(context);
    }
}
