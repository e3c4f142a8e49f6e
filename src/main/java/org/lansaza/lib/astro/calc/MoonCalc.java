package org.lansaza.lib.astro.calc;

import java.util.Calendar;
import java.util.TimeZone;

import org.lansaza.lib.astro.model.Moon;
import org.lansaza.lib.astro.model.MoonPhase;
import org.lansaza.lib.astro.model.Range;
import org.lansaza.lib.astro.names.MoonPhaseName;
import org.lansaza.lib.astro.util.DateTimeUtils;

/**
 * Moon phase, next quarters, and rise and set of a day, from low precision lunar and solar
 * coordinates (about 0.3 degrees, a few minutes on rise and set).
 */
public class MoonCalc {

    private static final double SYNODIC_MONTH = 29.530588853d;
    /**
     * Altitude of the moon center at rise and set: parallax less refraction and semi-diameter.
     */
    private static final double RISE_SET_ALTITUDE = 0.125d;
    private static final double STEP_DAYS = 1d / 144d;

    /**
     * @param day       the moment of the phase; rise and set are those of its calendar day
     * @param latitude  degrees, north positive
     * @param longitude degrees, east positive
     */
    public Moon getMoonInfo(Calendar day, double latitude, double longitude) {
        TimeZone zone = day.getTimeZone();
        double jd = DateTimeUtils.toJulianDay(day);
        Moon moon = new Moon();

        MoonPhase phase = new MoonPhase();
        double elongation = elongation(jd);
        phase.setAge((int) Math.floor(elongation / 360d * SYNODIC_MONTH));
        phase.setIllumination((1d - Math.cos(Math.toRadians(elongation))) / 2d * 100d);
        phase.setName(MoonPhaseName.values()[(int) Math.floor((elongation + 22.5d) / 45d) % 8]);
        phase.setNewMoon(local(nextElongation(jd, 0d), zone));
        phase.setFirstQuarter(local(nextElongation(jd, 90d), zone));
        phase.setFull(local(nextElongation(jd, 180d), zone));
        phase.setThirdQuarter(local(nextElongation(jd, 270d), zone));
        moon.setPhase(phase);

        // Scan the local day in ten minute steps for the horizon crossings
        double start = DateTimeUtils.toJulianDayStart((Calendar) day.clone());
        double end = DateTimeUtils.toJulianDayEnd(day);
        double previous = altitude(start, latitude, longitude) - RISE_SET_ALTITUDE;
        for (double t = start + STEP_DAYS; t <= end + STEP_DAYS / 2; t += STEP_DAYS) {
            double current = altitude(t, latitude, longitude) - RISE_SET_ALTITUDE;
            if (previous < 0 && current >= 0 && moon.getRise().getStart() == null) {
                Calendar rise = local(crossing(t - STEP_DAYS, t, latitude, longitude), zone);
                moon.setRise(new Range(rise, rise));
            } else if (previous >= 0 && current < 0 && moon.getSet().getStart() == null) {
                Calendar set = local(crossing(t - STEP_DAYS, t, latitude, longitude), zone);
                moon.setSet(new Range(set, set));
            }
            previous = current;
        }
        return moon;
    }

    /**
     * First time after jd when the moon's elongation from the sun reaches the angle.
     */
    private static double nextElongation(double jd, double angle) {
        double ahead = (angle - elongation(jd) + 360d) % 360d;
        if (ahead < 1e-6) {
            ahead = 360d;
        }
        double guess = jd + ahead / 360d * SYNODIC_MONTH;
        double low = guess - 2d;
        double high = guess + 2d;
        for (int i = 0; i < 40; i++) {
            double mid = (low + high) / 2d;
            double diff = ((elongation(mid) - angle + 540d) % 360d) - 180d;
            if (diff < 0) {
                low = mid;
            } else {
                high = mid;
            }
        }
        return (low + high) / 2d;
    }

    private static double crossing(double low, double high, double latitude, double longitude) {
        double lowValue = altitude(low, latitude, longitude) - RISE_SET_ALTITUDE;
        for (int i = 0; i < 20; i++) {
            double mid = (low + high) / 2d;
            double value = altitude(mid, latitude, longitude) - RISE_SET_ALTITUDE;
            if ((value < 0) == (lowValue < 0)) {
                low = mid;
                lowValue = value;
            } else {
                high = mid;
            }
        }
        return (low + high) / 2d;
    }

    /**
     * Moon longitude less sun longitude, 0 to 360 degrees: 0 at new moon, 180 at full moon.
     */
    private static double elongation(double jd) {
        return normalize(moonEcliptic(jd)[0] - sunLongitude(jd));
    }

    /**
     * Geocentric altitude of the moon center, degrees.
     */
    private static double altitude(double jd, double latitude, double longitude) {
        double[] ecliptic = moonEcliptic(jd);
        double lambda = Math.toRadians(ecliptic[0]);
        double beta = Math.toRadians(ecliptic[1]);
        double epsilon = Math.toRadians(23.439d - 0.00000036d * (jd - 2451545.0d));
        double ra = Math.atan2(Math.sin(lambda) * Math.cos(epsilon) - Math.tan(beta) * Math.sin(epsilon),
                Math.cos(lambda));
        double dec = Math.asin(Math.sin(beta) * Math.cos(epsilon)
                + Math.cos(beta) * Math.sin(epsilon) * Math.sin(lambda));
        double sidereal = normalize(280.46061837d + 360.98564736629d * (jd - 2451545.0d) + longitude);
        double hourAngle = Math.toRadians(sidereal) - ra;
        double lat = Math.toRadians(latitude);
        return Math.toDegrees(Math.asin(Math.sin(lat) * Math.sin(dec)
                + Math.cos(lat) * Math.cos(dec) * Math.cos(hourAngle)));
    }

    /**
     * Ecliptic longitude and latitude of the moon, degrees, with the main periodic terms.
     */
    private static double[] moonEcliptic(double jd) {
        double d = jd - 2451545.0d;
        double l = 218.316d + 13.176396d * d;
        double m = Math.toRadians(134.963d + 13.064993d * d);
        double f = Math.toRadians(93.272d + 13.229350d * d);
        double elong = Math.toRadians(297.850d + 12.190749d * d);
        double ms = Math.toRadians(357.529d + 0.98560028d * d);
        double lambda = l + 6.289d * Math.sin(m) + 1.274d * Math.sin(2 * elong - m)
                + 0.658d * Math.sin(2 * elong) + 0.214d * Math.sin(2 * m)
                - 0.186d * Math.sin(ms) - 0.114d * Math.sin(2 * f);
        double beta = 5.128d * Math.sin(f);
        return new double[]{normalize(lambda), beta};
    }

    private static double sunLongitude(double jd) {
        double d = jd - 2451545.0d;
        double g = Math.toRadians(357.529d + 0.98560028d * d);
        return normalize(280.459d + 0.98564736d * d + 1.915d * Math.sin(g) + 0.020d * Math.sin(2 * g));
    }

    private static Calendar local(double julianDay, TimeZone zone) {
        Calendar c = DateTimeUtils.fromJulianDay(julianDay);
        if (c != null) {
            c.setTimeZone(zone);
        }
        return c;
    }

    private static double normalize(double degrees) {
        double value = degrees % 360d;
        return value < 0 ? value + 360d : value;
    }
}
