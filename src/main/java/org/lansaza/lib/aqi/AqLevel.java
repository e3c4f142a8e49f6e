package org.lansaza.lib.aqi;

import android.content.Context;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

/**
 * Air quality bands of the US AQI scale, NA when no index is known.
 */
public enum AqLevel implements Labeled {
    NA,
    GOOD,
    MODERATE,
    UNHEALTHY_SENSITIVE,
    UNHEALTHY,
    VERY_UNHEALTHY,
    HAZARDOUS;

    /**
     * Band of an index: 0-50 good, 51-100 moderate, 101-150 unhealthy for sensitive groups,
     * 151-200 unhealthy, 201-300 very unhealthy, above that hazardous; a negative index is NA.
     */
    public static AqLevel fromIndex(int index) {
        if (index < 0) return NA;
        if (index <= 50) return GOOD;
        if (index <= 100) return MODERATE;
        if (index <= 150) return UNHEALTHY_SENSITIVE;
        if (index <= 200) return UNHEALTHY;
        if (index <= 300) return VERY_UNHEALTHY;
        return HAZARDOUS;
    }

    @Override
    public String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, this);
    }
}
