/*
 * Checks DateTimeUtils' conversions between Calendar and Julian day numbers, its rounding to the
 * minute, the end of a day and truncation to the day, all in UTC.
 */
package org.lansaza.lib.astro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.lansaza.lib.astro.util.DateTimeUtils;

public class DateTimeUtilsTest {

    @Test
    public void julianDaysRoundToMinuteAndSpanTheDay() {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.setTimeInMillis(0L);
        // The Unix epoch is Julian day 2440587.5, because Julian days start at noon.
        assertEquals(2440587.5, DateTimeUtils.toJulianDay(day), 1e-9);
        // 40 s past noon rounds up to the next minute
        Calendar back = DateTimeUtils.fromJulianDay(2440588.0 + 40.0 / 86400.0);
        // 2440588.0 is noon on 1 January 1970 UTC, or 43,200,000 ms; 40 s more gives 43,240,000,
        // which rounds to 43,260,000, that is 12:01.
        assertEquals(43260000L, back.getTimeInMillis());
        // Julian day 0 gives null.
        assertNull(DateTimeUtils.fromJulianDay(0));
        // The day ends one millisecond before the next one starts
        day.setTimeInMillis(3600000L);
        double end = DateTimeUtils.toJulianDayEnd(day);
        // 01:00 UTC falls in the day that ends at Julian 2440588.5, the next midnight; one
        // millisecond is 1/86,400,000 of a day.
        assertEquals(2440588.5 - 1.0 / 86400000.0, end, 1e-9);
        assertTrue(DateTimeUtils.isSameDay(day, DateTimeUtils.truncateToDay(day)));
    }
}
