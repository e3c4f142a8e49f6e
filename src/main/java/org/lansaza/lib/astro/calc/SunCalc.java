package org.lansaza.lib.astro.calc;

import java.util.Calendar;
import java.util.TimeZone;

import org.lansaza.lib.astro.model.Range;
import org.lansaza.lib.astro.model.Sun;
import org.lansaza.lib.astro.util.DateTimeUtils;

/**
 * Computes the sun events of a day from the low precision solar coordinates (accurate to about a
 * minute between 1950 and 2050).
 */
public class SunCalc {

    /**
     * Sun center altitudes, in degrees: the upper limb touches the horizon (refraction included),
     * the lower limb leaves it, and the civil, nautical and astronomical twilight limits.
     */
    private static final double UPPER_LIMB = -0.833d;
    private static final double LOWER_LIMB = -0.3d;
    private static final double CIVIL = -6d;
    private static final double NAUTICAL = -12d;
    private static final double ASTRONOMICAL = -18d;

    /**
     * Sun events of the calendar day of the given date, in its time zone.
     *
     * @param day       any time of the wanted day
     * @param latitude  degrees, north positive
     * @param longitude degrees, east positive
     * @return Sun
     */
    public Sun getSunInfo(Calendar day, double latitude, double longitude) {
        Calendar midnight = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        midnight.clear();
        midnight.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        double jd0 = DateTimeUtils.toJulianDay(midnight);
        TimeZone zone = day.getTimeZone();

        Sun sun = new Sun();
        sun.setRise(new Range(event(jd0, latitude, longitude, UPPER_LIMB, true, zone),
                event(jd0, latitude, longitude, LOWER_LIMB, true, zone)));
        sun.setSet(new Range(event(jd0, latitude, longitude, LOWER_LIMB, false, zone),
                event(jd0, latitude, longitude, UPPER_LIMB, false, zone)));
        sun.setCivilDawn(new Range(event(jd0, latitude, longitude, CIVIL, true, zone),
                event(jd0, latitude, longitude, UPPER_LIMB, true, zone)));
        sun.setCivilDusk(new Range(event(jd0, latitude, longitude, UPPER_LIMB, false, zone),
                event(jd0, latitude, longitude, CIVIL, false, zone)));
        sun.setNauticalDawn(new Range(event(jd0, latitude, longitude, NAUTICAL, true, zone),
                event(jd0, latitude, longitude, CIVIL, true, zone)));
        sun.setNauticalDusk(new Range(event(jd0, latitude, longitude, CIVIL, false, zone),
                event(jd0, latitude, longitude, NAUTICAL, false, zone)));
        sun.setAstroDawn(new Range(event(jd0, latitude, longitude, ASTRONOMICAL, true, zone),
                event(jd0, latitude, longitude, NAUTICAL, true, zone)));
        sun.setAstroDusk(new Range(event(jd0, latitude, longitude, NAUTICAL, false, zone),
                event(jd0, latitude, longitude, ASTRONOMICAL, false, zone)));
        return sun;
    }

    /**
     * Time the sun center crosses the altitude, rising or setting, on the day starting at jd0 (0h
     * UTC of the local date). Null when it does not cross it that day.
     */
    private static Calendar event(double jd0, double latitude, double longitude, double altitude,
                                  boolean rising, TimeZone zone) {
        double lat = Math.toRadians(latitude);
        double h0 = Math.toRadians(altitude);
        // Start at local noon, then refine at the event time itself
        double jd = jd0 + 0.5d - longitude / 360d;
        for (int i = 0; i < 3; i++) {
            double[] position = position(jd);
            double dec = position[0];
            double transit = jd0 + (12d - longitude / 15d - position[1]) / 24d;
            double cosH = (Math.sin(h0) - Math.sin(lat) * Math.sin(dec)) / (Math.cos(lat) * Math.cos(dec));
            if (cosH < -1d || cosH > 1d) {
                return null;
            }
            double hourAngle = Math.toDegrees(Math.acos(cosH)) / 360d;
            jd = rising ? transit - hourAngle : transit + hourAngle;
        }
        Calendar c = DateTimeUtils.fromJulianDay(jd);
        if (c != null) {
            c.setTimeZone(zone);
        }
        return c;
    }

    /**
     * Solar declination (radians) and equation of time (hours) at a Julian day.
     */
    private static double[] position(double jd) {
        double d = jd - 2451545.0d;
        double g = Math.toRadians(normalize(357.529d + 0.98560028d * d));
        double q = normalize(280.459d + 0.98564736d * d);
        double l = Math.toRadians(normalize(q + 1.915d * Math.sin(g) + 0.020d * Math.sin(2 * g)));
        double e = Math.toRadians(23.439d - 0.00000036d * d);
        double ra = normalize(Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l))));
        double dec = Math.asin(Math.sin(e) * Math.sin(l));
        double eqt = q / 15d - ra / 15d;
        // Keep the equation of time within half a day
        eqt = eqt - 24d * Math.round(eqt / 24d);
        return new double[]{dec, eqt};
    }

    private static double normalize(double degrees) {
        double value = degrees % 360d;
        return value < 0 ? value + 360d : value;
    }
}
