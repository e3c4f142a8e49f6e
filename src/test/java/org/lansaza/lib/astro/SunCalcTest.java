/*
 * Checks SunCalc's sunrise, sunset and twilight times for fixed places at the June solstice. Local
 * clock times are compared within three minutes, and null is expected where the sun does not rise,
 * does not set or never leaves twilight.
 */
package org.lansaza.lib.astro;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.lansaza.lib.astro.calc.SunCalc;
import org.lansaza.lib.astro.model.Sun;

public class SunCalcTest {

    /**
     * Builds 09:00 local time on the given date in the given zone; the month is 1-based here and
     * is shifted to Calendar's 0-based month.
     */
    private static Calendar day(String zone, int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone(zone));
        c.clear();
        c.set(year, month - 1, dayOfMonth, 9, 0);
        return c;
    }

    private static void assertAround(int hour, int minute, Calendar actual) {
        // Reads the hour and minute in the result's own zone, so the test expects local time; for
        // 4:43 the target is 283 minutes, and 280 to 286 pass.
        int minutes = actual.get(Calendar.HOUR_OF_DAY) * 60 + actual.get(Calendar.MINUTE);
        assertTrue("got " + actual.getTime() + " in " + actual.getTimeZone().getID(),
                Math.abs(minutes - (hour * 60 + minute)) <= 3);
    }

    @Test
    public void sunriseSunsetAndTwilightsInLocalTime() {
        Sun london = new SunCalc().getSunInfo(day("Europe/London", 2024, 6, 21), 51.5074, -0.1278);
        assertAround(4, 43, london.getRise().getStart());
        assertAround(21, 21, london.getSet().getEnd());
        // Civil dawn must start before sunrise.
        assertTrue(london.getCivilDawn().getStart().before(london.getRise().getStart()));
        // The astronomical twilight never ends in London at midsummer
        assertNull(london.getAstroDusk().getEnd());

        Sun sydney = new SunCalc().getSunInfo(day("Australia/Sydney", 2024, 6, 21), -33.8688, 151.2093);
        // June is winter in Sydney, so the day is short: rise near 7:00 and set near 16:54.
        assertAround(7, 0, sydney.getRise().getStart());
        assertAround(16, 54, sydney.getSet().getEnd());
    }

    @Test
    public void midnightSunHasNoRiseOrSet() {
        Sun tromso = new SunCalc().getSunInfo(day("Europe/Oslo", 2024, 6, 21), 69.6492, 18.9553);
        // At 69.6° north the sun stays up on this date, so there is neither a rise start nor a set
        // end.
        assertNull(tromso.getRise().getStart());
        assertNull(tromso.getSet().getEnd());
    }
}
