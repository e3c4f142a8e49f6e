package org.lansaza.lib.astro.calc;

import java.util.Calendar;

import org.lansaza.lib.astro.model.Range;
import org.lansaza.lib.astro.model.SunZodiac;
import org.lansaza.lib.astro.model.Zodiac;
import org.lansaza.lib.astro.model.ZodiacSign;

/**
 * The sun sign of a date, by the usual tropical zodiac dates.
 */
public class SunZodiacCalc {

    /**
     * First day (month, day of month) of each sign, in ZodiacSign order from ARIES.
     */
    private static final int[][] STARTS = {
            {3, 21}, {4, 20}, {5, 21}, {6, 21}, {7, 23}, {8, 23},
            {9, 23}, {10, 23}, {11, 22}, {12, 22}, {1, 20}, {2, 19}
    };

    /**
     * @return the sign whose range holds the day, or null when none does
     */
    public Zodiac getZodiac(Calendar day) {
        int year = day.get(Calendar.YEAR);
        ZodiacSign[] signs = ZodiacSign.values();
        // Capricorn starts in December, so the signs starting a year earlier are tried too
        for (int y = year - 1; y <= year; y++) {
            for (int i = 0; i < signs.length; i++) {
                int[] start = STARTS[i];
                int[] next = STARTS[(i + 1) % signs.length];
                Calendar from = at(day, y, start[0], start[1]);
                int endYear = next[0] < start[0] ? y + 1 : y;
                Calendar to = at(day, endYear, next[0], next[1]);
                to.add(Calendar.MILLISECOND, -1);
                SunZodiac zodiac = new SunZodiac(signs[i], new Range(from, to));
                if (zodiac.isInSign(day)) {
                    return zodiac;
                }
            }
        }
        return null;
    }

    private static Calendar at(Calendar day, int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance(day.getTimeZone());
        c.clear();
        c.set(year, month - 1, dayOfMonth);
        return c;
    }
}
