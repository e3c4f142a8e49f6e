/*
 * Computes astronomical facts for one fixed instant at one place, and caches each one on first
 * use. Solar data, events, season and zodiac sign each have their own calculator, and the result
 * is kept in a field guarded by the instance lock. The public getters read from these caches and
 * pick either the start or the end of an event interval. Until resetIfMoved is first called, the
 * coordinates are 0,0 and the zone is the device default. resetIfMoved clears every cache when the
 * place or zone changes, so the next getter recalculates with the new values.
 */
package org.lansaza.lib.location;

import java.util.Calendar;
import java.util.Locale;

import astrodata.AstroEvents;
import astrodata.MoonPhaseData;
import astrodata.SeasonData;
import astrodata.SolarData;
import astrodata.ZodiacData;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.lansaza.lib.astro.calc.EventCalculator;
import org.lansaza.lib.astro.calc.SeasonCalculator;
import org.lansaza.lib.astro.calc.SolarCalculator;
import org.lansaza.lib.astro.calc.ZodiacCalculator;
import org.lansaza.lib.astro.model.ZodiacSign;
import org.lansaza.lib.astro.names.MoonPhaseName;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.utils.UnitHelper;

/**
 * Contains astronomical info
 */
public class AstroInfo
{
    private final static String LOG_TAG = AppLogger.tagFor(AstroInfo.class);

    /**
     * Fixed at construction; each calculation converts it into the current timeZone before
     * building a Calendar.
     */
    private final DateTime time;
    /**
     * Null means not yet computed. resetIfMoved sets it back to null to force recalculation.
     */
    private SolarData solar = null;
    private AstroEvents events = null;
    private ZodiacSign zodiacSign = null;
    private SeasonData seasons = null;
    private double latitude = 0;
    private double longitude = 0;
    /**
     * Set by resetIfMoved to the location's zone; calculations run in it.
     */
    private DateTimeZone timeZone = DateTimeZone.getDefault();

    public AstroInfo(DateTime time)
    {
        this.time = time;
    }

    /**
     * Runs SolarCalculator at most once per location under the lock. Later calls return the same
     * object until resetIfMoved clears it.
     */
    private SolarData getSolarData()
    {
        synchronized (this) {
            if (solar == null) {
                System.currentTimeMillis();
                solar = new SolarCalculator().calculate(
                        time.withZone(timeZone).toCalendar(Locale.getDefault()),
                        latitude,
                        longitude);
                System.currentTimeMillis();
            }
            return solar;
        }
    }

    /**
     * Moon phase comes from the solar result, so it shares that cache and is reset with it.
     */
    private MoonPhaseData getMoonPhaseData()
    {
        return getSolarData().getMoonPhaseData();
    }

    /**
     * Same lazy, locked pattern as getSolarData, but it caches the event set that the dawn, dusk,
     * rise, set and lunar getters read from.
     */
    private AstroEvents getEvents()
    {
        synchronized (this)
        {
            if (events == null)
            {
                System.currentTimeMillis();
                events = new EventCalculator().calculate(
                        time.withZone(timeZone).toCalendar(Locale.getDefault()),
                        latitude,
                        longitude);
                System.currentTimeMillis();
            }
            return events;
        }
    }

    /**
     * @return Time of dawn
     */
    public DateTime getCivilDawn()
    {
        // Dawn is taken as the start of the civil-dawn interval, while dusk below uses the end of
        // its interval.
        return getEvents().getCivilDawn().getStart();
    }

    /**
     * @return time of dusk
     */
    public DateTime getCivilDusk()
    {
        return getEvents().getCivilDusk().getEnd();
    }

    /**
     * @return time of local moonrise
     */
    public DateTime getMoonrise()
    {
        return getEvents().getMoonrise().getStart();
    }

    /**
     * @return time of local moonset
     */
    public DateTime getMoonset()
    {
        return getEvents().getMoonset().getEnd();
    }

    /**
     * @return Moon age, in days
     */
    public int getMoonAge()
    {
        return getMoonPhaseData().getAge();
    }

    /**
     * @return Moon illumination
     */
    public int getMoonIllumination()
    {
        // Math.round rounds halves up, so an illumination of 49.5 reports 50 and 49.4 reports 49.
        return (int) Math.round(getMoonPhaseData().getIllumination());
    }

    /**
     * @return Name of the moon phase
     */
    public MoonPhaseName getMoonPhase()
    {
        return getMoonPhaseData().getPhaseName();
    }

    /**
     * @return Time of solar noon
     */
    public DateTime getSolarNoon()
    {
        return getSolarData().getNoon().getStart();
    }

    /**
     * @return Time of solar midnight
     */
    public DateTime getSolarMidnight()
    {
        return getSolarData().getMidnight().getStart();
    }

    /**
     * @return Time of lunar noon
     */
    public DateTime getMoonNoon()
    {
        return getEvents().getMoonNoon().getStart();
    }

    /**
     * @return Time of lunar midnight
     */
    public DateTime getMoonMidnight()
    {
        return getEvents().getMoonMidnight().getEnd();
    }

    /**
     * @return Season info
     */
    public SeasonData getSeasonData()
    {
        // Only latitude is passed to the season calculation; longitude plays no part.
        synchronized (this)
        {
            if (seasons == null)
            {
                Calendar cal = time.withZone(timeZone).toCalendar(Locale.getDefault());
                seasons = new SeasonCalculator().calculate(cal, latitude);
            }
            return seasons;
        }
    }

    /**
     * @return time of local sunrise
     */
    public DateTime getSunrise()
    {
        return getEvents().getSunrise().getStart();
    }

    /**
     * @return time of local sunset
     */
    public DateTime getSunset()
    {
        return getEvents().getSunset().getEnd();
    }

    /**
     * @return current zodiac sign
     */
    public ZodiacSign getZodiacSign()
    {
        synchronized (this)
        {
            // The result is cached, including the fallback below, so the warning is logged at most
            // once until resetIfMoved clears it.
            if (zodiacSign == null)
            {
                Calendar cal = time.withZone(timeZone).toCalendar(Locale.getDefault());
                ZodiacCalculator calculator = new ZodiacCalculator();
                final ZodiacData sunzodiac = calculator.calculate(cal);
                if (sunzodiac != null) {
                    zodiacSign = sunzodiac.getSign();
                }
                if (zodiacSign == null) {
                    // No sign found, fallback to VIRGO, just to have something
                    AppLogger.warn(LOG_TAG, "Unable to find zodiac sign");
                    zodiacSign = ZodiacSign.VIRGO;
                }
            }
            return zodiacSign;
        }
    }

    /**
     * The distance is measured from the stored coordinates, which are 0,0 before the first reset.
     * A distance above 10 (in UnitHelper's units) or a different zone id clears all four caches
     * and adopts the new place and zone. Smaller moves keep the cached results.
     */
    protected void resetIfMoved(LocationData location) {
        double distance = UnitHelper.haversineDistance(latitude, location.getLatitude(), longitude, location.getLongitude());
        DateTimeZone newTimeZone = location.getTimeZone();
        if (distance > 10 || !newTimeZone.getID().equals(timeZone.getID())) {
            synchronized (this) {
                solar = null;
                events = null;
                seasons = null;
                zodiacSign = null;
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                timeZone = newTimeZone;
            }
        }
    }

}
