/*
 * Eight lunar phases in cycle order from NEW through WANING_CRESCENT; label asks EnumOptions for
 * the localized text of the constant using the supplied context.
 */
package org.lansaza.lib.astro.names;

import android.content.Context;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

/**
 * <p>
 * Enumeration for various lunar phase names
 * </p>
 */
public enum MoonPhaseName implements Labeled {
    NEW,
    WAXING_CRESCENT,
    FIRST_QUARTER,
    WAXING_GIBBOUS,
    FULL,
    WANING_GIBBOUS,
    THIRD_QUARTER,
    WANING_CRESCENT;

    @Override
    public String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, this);
    }
}
