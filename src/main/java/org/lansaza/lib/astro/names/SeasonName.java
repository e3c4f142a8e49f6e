package org.lansaza.lib.astro.names;

import android.content.Context;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

/**
 * <p>
 * Enumeration for various seasons names
 * </p>
 * <pre>
 *    SPRING : spring season
 *    SUMMER : summer season
 *    AUTUMN : autumn/fall season
 *    WINTER : winter season
 * </pre>
 */
public enum SeasonName implements Labeled {
    /**
     * Declared order SPRING, SUMMER, AUTUMN, WINTER fixes ordinal(). Reordering changes any value
     * stored or compared by ordinal.
     */
    SPRING,
    SUMMER,
    AUTUMN,
    WINTER;

    @Override
    public String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, this);
    }
}
