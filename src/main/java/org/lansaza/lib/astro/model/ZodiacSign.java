/*
 * Twelve zodiac signs in the traditional order from ARIES to PISCES, each of which gets its
 * display text by handing itself to EnumOptions.getLocalizedLabel with the caller's context.
 */
package org.lansaza.lib.astro.model;

import android.content.Context;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

public enum ZodiacSign implements Labeled {
    ARIES,
    TAURUS,
    GEMINI,
    CANCER,
    LEO,
    VIRGO,
    LIBRA,
    SCORPIO,
    SAGITTARIUS,
    CAPRICORN,
    AQUARIUS,
    PISCES;

    @Override
    public String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, this);
    }

}
