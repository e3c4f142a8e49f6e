/*
 * Four location accuracy levels declared from NO_POWER to HIGH_ACCURACY, so ordinal follows that
 * order; getEntries returns a Kotlin EnumEntries list built once at class initialization.
 */
package org.lansaza.lib.locationprovider;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum LocationProviderAccuracy {
    NO_POWER,
    LOW_POWER,
    MID_POWER,
    HIGH_ACCURACY;

    private static final EnumEntries<LocationProviderAccuracy> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<LocationProviderAccuracy> getEntries() {
        return $ENTRIES;
    }

}
