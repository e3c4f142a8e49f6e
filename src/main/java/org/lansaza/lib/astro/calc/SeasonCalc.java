package org.lansaza.lib.astro.calc;

import java.util.Calendar;

import org.lansaza.lib.astro.model.Season;
import org.lansaza.lib.astro.names.SeasonName;
import org.lansaza.lib.astro.util.DateTimeUtils;

/**
 * Equinoxes and solstices of a year (mean values of Meeus, Astronomical Algorithms, table 27.a:
 * within minutes for 1950 to 2100) and the current astronomical season.
 */
public class SeasonCalc {

    /**
     * @param day      the date whose season is wanted
     * @param latitude degrees; south of the equator the seasons are swapped
     * @return the season holding the year's equinoxes and solstices, in the day's time zone
     */
    public Season getSeason(Calendar day, double latitude) {
        int year = day.get(Calendar.YEAR);
        double y = (year - 2000) / 1000d;
        Season season = new Season();
        season.setSpringEquinox(toCalendar(2451623.80984d + 365242.37404d * y + 0.05169d * y * y
                - 0.00411d * y * y * y - 0.00057d * y * y * y * y, day));
        season.setSummerSolstice(toCalendar(2451716.56767d + 365241.62603d * y + 0.00325d * y * y
                + 0.00888d * y * y * y - 0.00030d * y * y * y * y, day));
        season.setAutumnEquinox(toCalendar(2451810.21715d + 365242.01767d * y - 0.11575d * y * y
                + 0.00337d * y * y * y + 0.00078d * y * y * y * y, day));
        season.setWinterSolstice(toCalendar(2451900.05952d + 365242.74049d * y - 0.06223d * y * y
                - 0.00823d * y * y * y + 0.00032d * y * y * y * y, day));

        // Northern names; the southern hemisphere has the opposite season
        SeasonName name;
        if (day.before(season.getSpringEquinox())) {
            name = SeasonName.WINTER;
        } else if (day.before(season.getSummerSolstice())) {
            name = SeasonName.SPRING;
        } else if (day.before(season.getAutumnEquinox())) {
            name = SeasonName.SUMMER;
        } else if (day.before(season.getWinterSolstice())) {
            name = SeasonName.AUTUMN;
        } else {
            name = SeasonName.WINTER;
        }
        if (latitude < 0) {
            name = SeasonName.values()[(name.ordinal() + 2) % 4];
        }
        season.setName(name);
        return season;
    }

    private static Calendar toCalendar(double julianDay, Calendar day) {
        Calendar c = DateTimeUtils.fromJulianDay(julianDay);
        c.setTimeZone(day.getTimeZone());
        return c;
    }
}
