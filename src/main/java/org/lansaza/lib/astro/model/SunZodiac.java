package org.lansaza.lib.astro.model;

import java.util.Calendar;

/**
 * Sun specific zodiac sign instance, contains also the date-range
 */
public class SunZodiac extends Zodiac {
    private Range range;

    public SunZodiac(ZodiacSign sign, Range range) {
        super(sign);
        this.range = range;
    }

    /**
     * Tests it the specified day in within the zodiac date range
     *
     * @param day
     * @return True if the zodiac is in the specified day
     */
    public boolean isInSign(Calendar day) {
        // Both ends are inclusive. A missing range, start or end gives false. A null day throws
        // once those checks pass.
        return (range != null && range.getStart() != null && range.getEnd() != null
                && range.getStart().getTimeInMillis() <= day.getTimeInMillis()
                && range.getEnd().getTimeInMillis() >= day.getTimeInMillis());
    }
}
