package org.lansaza.lib.astro.util;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

import org.lansaza.lib.astro.model.Range;

public class DateTimeUtils {
    /**
     * Creates a range between two dates
     *
     * @param syear  output year
     * @param smonth output month: 0-11
     * @param sday   output day: 1-31
     * @param eyear  output year
     * @param emonth output month: 0-11
     * @param eday   output day: 1-31
     * @return ommit date, with start hour at 00.00 and end at 23.59
     */
    public static Range createRange(int syear, int smonth, int sday, int eyear, int emonth, int eday) {
        // Starts from the current time in the default time zone; only year, month and date are
        // overwritten before the start is truncated.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.YEAR, syear);
        start.set(Calendar.MONTH, smonth);
        start.set(Calendar.DATE, sday);
        start = truncateToDay(start);

        Calendar end = Calendar.getInstance();
        end.set(Calendar.YEAR, eyear);
        end.set(Calendar.MONTH, emonth);
        end.set(Calendar.DATE, eday);
        // The end is the last millisecond of eday, so any instant on that day compares as inside
        // the range.
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        end.set(Calendar.MILLISECOND, 999);

        return new Range(start, end);
    }

    /**
     * Creates a Day End Julian Day time based on a datetime
     *
     * @param day
     * @return Julian Day
     */
    public static double toJulianDayEnd(Calendar day) {
        // Works on a clone, so the caller's Calendar is not handed to DateUtils.ceiling or moved by the add
        // below.
        Calendar nextDay = DateUtils.ceiling((Calendar) day.clone(), Calendar.DATE);
        nextDay.add(Calendar.MILLISECOND, -1);
        return toJulianDay(nextDay);
    }

    /**
     * Null in, null out; the model toString methods rely on this for unset dates.
     */
    public static Date toDate(Calendar date) {
        return date == null ? null : date.getTime();
    }

    /**
     * Transforms datetime  into Decimal Year Calendar
     *
     * @param day
     * @return Decimal year
     */
    public static double toDecimalYear(Calendar day) {
        // Day of year over that year's length: January 1 of a 365-day year adds about 0.0027, and
        // December 31 adds exactly 1.0.
        return day.get(Calendar.YEAR) + (double) day.get(Calendar.DAY_OF_YEAR) / (double) day.getActualMaximum(Calendar.DAY_OF_YEAR);
    }

    /**
     * Transforma a Date into Julian Day
     *
     * @param day DateTime (at 00.00)
     * @return Julian Day
     */
    public static double toJulianDayStart(Calendar day) {
        return toJulianDay(truncateToDay(day));
    }

    /**
     * Turns a datetime into a date time, with hours, minutes, seconds and milliseconds zeroed.
     */
    public static Calendar truncateToDay(Calendar date) {
        date = DateUtils.truncate(date, Calendar.DATE);

        return date;
    }

    /**
     * Converts a Julian Day into a Calendar, rounded to the minute
     *
     * @param julianDay Julian DateTime
     * @return Calendar
     */
    public static Calendar fromJulianDay(double julianDay) {
        // NaN and exactly 0 both mean no event and give null. Double.compare is needed because NaN
        // == NaN is false.
        if (Double.compare(julianDay, Double.NaN) == 0 || julianDay == 0) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        // Julian Day 2440587.5 is the Unix epoch; for example, 2440588.0 gives 43200000 ms, noon
        // UTC on the first day.
        long millis = (long) ((julianDay + 0.5 - 2440588.0) * 86400000.00);
        c.setTimeInMillis(millis);
        return DateUtils.round(c, Calendar.MINUTE);
    }

    /**
     * Converts a datetime to the Julian Day representtion
     *
     * @param day datetime
     * @return Julian Day
     */
    public static double toJulianDay(Calendar day) {
        long time = day.getTimeInMillis();
        // Inverse of fromJulianDay: epoch millis 0 gives 2440587.5.
        return (double) time / 86400000.00 - 0.5 + 2440588.0;
    }

    /**
     * Convers a Calendar to the specified day-hour-fraction.
     *
     * @param cal      the original date-time
     * @param fraction the fraction in 24h notation (as HH.MM)
     * @return date with the new time converted
     */
    public static Calendar atHourFraction(Calendar cal, double fraction) {
        // A negative fraction means no time and gives null.
        if (fraction < 0) {
            return null;
        }
        Calendar output = (Calendar) cal.clone();
        int hours = 0;
        int minutes = 0;

        // 24.00 is read as midnight at the start of the next day.
        if (fraction == 24) {
            output.add(Calendar.DATE, 1);
        } else {
            hours = (int) fraction;
            // Digits after the point are minutes, not a decimal hour: 18.5 gives 18:50, not 18:30.
            minutes = (int) Math.round(fraction * 100.0d - (hours * 100));
        }
        output.set(Calendar.HOUR_OF_DAY, hours);
        output.set(Calendar.MINUTE, minutes);
        return DateUtils.truncate(output, Calendar.MINUTE);
    }

    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        return !(cal1 == null || cal2 == null) &&
                DateUtils.isSameDay(cal1, cal2);
    }
}
