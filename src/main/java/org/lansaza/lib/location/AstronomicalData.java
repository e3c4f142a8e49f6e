package org.lansaza.lib.location;

import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import org.lansaza.lib.KLog;
import org.lansaza.lib.astro.calc.MoonCalc;
import org.lansaza.lib.astro.calc.SeasonCalc;
import org.lansaza.lib.astro.calc.SunCalc;
import org.lansaza.lib.astro.calc.SunZodiacCalc;
import org.lansaza.lib.astro.model.Moon;
import org.lansaza.lib.astro.model.MoonPhase;
import org.lansaza.lib.astro.model.Season;
import org.lansaza.lib.astro.model.Sun;
import org.lansaza.lib.astro.model.Zodiac;
import org.lansaza.lib.astro.model.ZodiacSign;
import org.lansaza.lib.astro.names.MoonPhaseName;
import org.lansaza.lib.utils.UnitHelper;

/**
 * Astronomic data calculator and holder.
 */
public class AstronomicalData {

	private static final String TAG = KLog.makeTag(AstronomicalData.class);

    /**
     * Each cached value is computed from the calendar returned by calendarSource at first request,
     * and stays fixed until updateLocation clears it.
     */
    private final DateTime calendarSource;
    private DateTimeZone timeZone = DateTimeZone.getDefault();

    /**
     * Null means not yet computed. Only updateLocation resets these in this class, so values
     * persist across calls until the location or time zone changes.
     */
    private Moon moon = null;
    private Sun sun = null;
    private ZodiacSign zodiacSign = null;
    private Season season = null;

    /**
     * These start at 0,0. Each getter uses whatever coordinates are stored at the moment it first
     * computes.
     */
    private double latitude = 0.0d;
    private double longitude = 0.0d;


    public AstronomicalData(DateTime calendarSource) {
        this.calendarSource = calendarSource;
    }

    /**
     * Get current moon info
     *
     * @return Moon
     */
    private Moon getMoonInfo() {
        // Computes lazily under the instance lock, so concurrent callers compute at most once per
        // invalidation. updateLocation takes the same lock to clear.
        synchronized (this) {
            if (moon == null) {
                long time = System.currentTimeMillis();
                MoonCalc c = new MoonCalc();
                moon = c.getMoonInfo(calendarSource.withZone(timeZone).toCalendar(Locale.getDefault()), latitude, longitude);
                KLog.debug(TAG, "Calculated moon info in %sms", System.currentTimeMillis() - time);
            }
            return moon;
        }
    }

    /**
     * Get current moon phase
     *
     * @return MoonPhase
     */
    private MoonPhase getMoonPhase() {
        return getMoonInfo().getPhase();
    }

    /**
     * Get current sun info
     *
     * @return Sun
     */
    private Sun getSunInfo() {
        synchronized (this) {
            if (sun == null) {
                long time = System.currentTimeMillis();
                SunCalc c = new SunCalc();
                sun = c.getSunInfo(calendarSource.withZone(timeZone).toCalendar(Locale.getDefault()), latitude, longitude);
                KLog.debug(TAG, "Calculated sun info in %sms", System.currentTimeMillis() - time);
            }
            return sun;
        }
    }

    /**
     * Get today's sunrise time
     *
     * @return DateTime
     */
    public DateTime getSunrise() {
        return getSunInfo().getRise().getStartDateTime();
    }

    /**
     * Get today's sunset time
     *
     * @return DateTime
     */
    public DateTime getSunset() {
        return getSunInfo().getSet().getEndDateTime();
    }

    /**
     * Get today's civil dawn time
     *
     * @return DateTime
     */
    public DateTime getCivilDawn() {
        return getSunInfo().getCivilDawn().getStartDateTime();
    }

    /**
     * Get today's civil dusk time
     *
     * @return DateTime
     */
    public DateTime getCivilDusk() {
        return getSunInfo().getCivilDusk().getEndDateTime();
    }

    /**
     * Get current moon phase
     *
     * @return integer
     */
    public int getMoonPhaseIndex() {
        return getMoonPhase().getAge();
    }

    /**
     * Get current moon illumination
     *
     * @return integer
     */
    public int getMoonIlluminationPercent() {
        // Rounds to the nearest whole percent: 49.5 becomes 50 and 49.4 becomes 49.
        return (int)Math.round(getMoonPhase().getIllumination());
    }

    /**
     * Get current moon name
     *
     * @return MoonPhaseName
     */
    public MoonPhaseName getMoonPhaseName() {
        return getMoonPhase().getName();
    }

    /**
     * Get moonrise time
     *
     * @return DateTime
     */
    public DateTime getMoonriseTime() {
        return getMoonInfo().getRise().getStartDateTime();
    }

    /**
     * Get moonset time
     *
     * @return DateTime
     */
    public DateTime getMoonsetTime() {
        return getMoonInfo().getSet().getStartDateTime();
    }

    /**
     * Get nautical dawn time
     *
     * @return DateTime
     */
    public DateTime getNauticalDawn() {
        return getSunInfo().getNauticalDawn().getStartDateTime();
    }

    /**
     * Get nautical dusk time
     *
     * @return DateTime
     */
    public DateTime getNauticalDusk() {
        return getSunInfo().getNauticalDusk().getEndDateTime();
    }

    /**
     * Get current season
     *
     * @return Season
     */
    public Season getSeason() {
        synchronized (this) {
            if (season == null) {
                Calendar now = calendarSource.withZone(timeZone).toCalendar(Locale.getDefault());
                SeasonCalc c = new SeasonCalc();
                // Season depends on latitude only, not longitude.
                season = c.getSeason(now, latitude);
            }
            return season;
        }
    }

    /**
     * Get astronomical dawn time
     *
     * @return DateTime
     */
    public DateTime getAstronomicalDawn() {
        return getSunInfo().getAstroDawn().getStartDateTime();
    }

    /**
     * Get astronomical dusk time
     *
     * @return DateTime
     */
    public DateTime getAstronomicalDusk() {
        return getSunInfo().getAstroDusk().getEndDateTime();
    }

    /**
     * Get current zodiac sign
     *
     * @return ZodiacSign
     */
    public ZodiacSign getZodiacSign() {
        // Never returns null. If no zodiac or sign is found, VIRGO is cached and returned instead.
        synchronized (this) {
            if (zodiacSign == null) {
                Calendar now = calendarSource.withZone(timeZone).toCalendar(Locale.getDefault());
                SunZodiacCalc c = new SunZodiacCalc();
                Zodiac zodiac = c.getZodiac(now);
                if (zodiac != null) {
                    zodiacSign = zodiac.getSign();
                }
                if (zodiacSign == null) {
                    KLog.debug(TAG, "Unable to find zodiac sign");
                    zodiacSign = ZodiacSign.VIRGO;
                }
            }
            return zodiacSign;
        }
    }

    /**
     * Invalidate cached data when the location moved or the time zone changed.
     *
     * @param locationData
     */
    protected void updateLocation(LocationData locationData) {
        // Invalidates only on a move of more than 10 km, or when the time zone's id differs.
        // Smaller moves keep the cached results.
        double distance = UnitHelper.haversineDistance(latitude, locationData.getLatitude(), longitude, locationData.getLongitude());
        DateTimeZone newTimeZone = locationData.getTimeZone();
        if (distance > 10.0d || !newTimeZone.getID().equals(timeZone.getID())) {
            KLog.debug(TAG, "Invalidating Astro for %s", locationData);
            // The caches are cleared and the new coordinates stored under one lock. A getter
            // therefore never computes with cleared caches but old coordinates.
            synchronized (this) {
                moon = null;
                sun = null;
                season = null;
                zodiacSign = null;
                latitude = locationData.getLatitude();
                longitude = locationData.getLongitude();
                timeZone = newTimeZone;
            }
        }
    }

}
