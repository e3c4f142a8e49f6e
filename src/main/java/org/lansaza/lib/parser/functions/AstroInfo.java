/*
 * Answers astronomical queries for the current location. evaluate takes an option keyword and an
 * optional date, fetches AstronomicalData for that date from the context's LocationData, and
 * returns the matching value: sun and twilight times, day state, and moon, zodiac and season
 * values. The constructor only registers documentation examples; all behaviour lives in the
 * keyword chain in evaluate, where keywords are matched case-insensitively after trimming. The
 * n-prefixed keywords may fetch a second AstronomicalData for the following day. An unknown
 * keyword or a missing first argument ends in FunctionException.
 */
package org.lansaza.lib.parser.functions;


import java.util.EnumSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.joda.time.DateTime;

import org.lansaza.engine.R;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.KLog;
import org.lansaza.lib.astro.model.ZodiacSign;
import org.lansaza.lib.astro.names.MoonPhaseName;
import org.lansaza.lib.astro.names.SeasonName;
import org.lansaza.lib.location.AstronomicalData;
import org.lansaza.lib.location.LocationData;
import org.lansaza.lib.parser.ExpressionContext;

public class AstroInfo extends DocumentedFunction {

    private static final String TAG = KLog.makeLogTag(AstroInfo.class);

    public AstroInfo() {
        super("ai", R.string.function_astro, R.string.function_astro_desc, 1, 2);

        addArgument(ArgType.OPTION, "type", R.string.function_astro_arg_param, false);

        addTimeExample("sunrise", R.string.function_astro_example_sunrise);
        addTimeExample("sunset", R.string.function_astro_example_sunset);
        addFunctionExample("isday", R.string.function_astro_example_isday);
        addTimeFormatExample("nsunrise", R.string.function_astro_example_nsunrise);
        addTimeFormatExample("nsunset", R.string.function_astro_example_nsunset);
        addFunctionExample("mphase", R.string.function_astro_example_moonphase);
        addFunctionExample("zodiac", R.string.function_astro_example_zodiac);
        addFunctionExample("season", R.string.function_astro_example_season);
        addFunctionExample("mage", R.string.function_astro_example_moonage);
        // The mill example appends a literal % because the value returned is a bare illumination
        // percentage.
        addExample(String.format("$ai(%s)$%%", "mill"), R.string.function_astro_example_moonill);
        addTimeExample("moonrise", R.string.function_astro_example_msunrise);
        // The second argument, here a1d, is handed to toDateTime in evaluate and replaces the
        // context time used for the lookup.
        addExample(String.format("$ai(%s, a1d)$", "moonrise"), R.string.function_astro_example_msunrise_a1d);
        addTimeExample("moonset", R.string.function_astro_example_msunset);
        addExample(String.format("$ai(%s, r2d)$", "moonrise"), R.string.function_astro_example_msunset_r2d);
        addTimeExample("csunrise", R.string.function_astro_example_csunrise);
        addTimeExample("csunset", R.string.function_astro_example_csunset);
        addTimeExample("usunrise", R.string.function_astro_example_nasunrise);
        addTimeExample("usunset", R.string.function_astro_example_nasunset);
        addTimeExample("asunrise", R.string.function_astro_example_asunrise);
        addTimeExample("asunset", R.string.function_astro_example_asunset);
        // For the c-suffixed keywords the full enum sets are attached as options, listing the
        // values those branches return as plain text.
        addExampleWithOptions(String.format("$ai(%s)$", "mphasec"), R.string.function_astro_example_moonphasec, EnumSet.allOf(MoonPhaseName.class));
        addExampleWithOptions(String.format("$ai(%s)$", "zodiacc"), R.string.function_astro_example_zodiacc, EnumSet.allOf(ZodiacSign.class));
        addExampleWithOptions(String.format("$ai(%s)$", "seasonc"), R.string.function_astro_example_seasonc, EnumSet.allOf(SeasonName.class));

    }

    @Override
    public Object evaluate(Iterator<Object> args, ExpressionContext context) throws FunctionException {
        // Location and hourly tick flags are recorded whenever the context collects flags, and
        // this happens before any argument is read, so they stay set even if evaluation later
        // throws.
        if (context.hasFlags()) {
            context.setFlagBits(ContentFlags.FLAG_TICK_HOUR);
            context.setFlagBits(ContentFlags.FLAG_LOCATION);
        }
        try {
            // A missing first argument makes next() throw NoSuchElementException, which is turned
            // into FunctionException below; trimming means " sunrise " still matches.
            String param = args.next().toString().trim();
            // Defaults to the context's current time. An optional second argument, converted by
            // toDateTime, replaces it and so shifts every result, including the isday comparison
            // and the next-event checks.
            DateTime date = context.getKContext().getTime();
            if (args.hasNext()) {
                date = toDateTime(args.next(), context);
            }
            LocationData location = context.getKContext().getLocation();
            // One AstronomicalData for the chosen date serves every branch; only the n-prefixed
            // branches request another day.
            AstronomicalData astro = location.getAstronomicalData(date);
            // "sunrise"/"sunset" return the getSunrise/getSunset values, "csun*" civil, "usun*"
            // nautical, and "asun*" astronomical dawn/dusk.
            if ("sunrise".equalsIgnoreCase(param)) {
                return astro.getSunrise();
            } else if ("sunset".equalsIgnoreCase(param)) {
                return astro.getSunset();
            } else if ("csunrise".equalsIgnoreCase(param)) {
                return astro.getCivilDawn();
            } else if ("csunset".equalsIgnoreCase(param)) {
                return astro.getCivilDusk();
            } else if ("usunrise".equalsIgnoreCase(param)) {
                return astro.getNauticalDawn();
            } else if ("usunset".equalsIgnoreCase(param)) {
                return astro.getNauticalDusk();
            } else if ("asunrise".equalsIgnoreCase(param)) {
                return astro.getAstronomicalDawn();
            } else if ("asunset".equalsIgnoreCase(param)) {
                return astro.getAstronomicalDusk();
            } else if ("isday".equalsIgnoreCase(param)) {
                // The isday answer can change within the hour, so it also asks for minute ticks.
                if (context.hasFlags()) {
                    context.setFlagBits(ContentFlags.FLAG_TICK_MINUTE);
                }
                // Both comparisons are strict, so a reference time exactly at sunrise or sunset
                // counts as "0". The result is the string "1" or "0", not a boolean.
                return date.isAfter(astro.getSunrise()) && date.isBefore(astro.getSunset()) ? "1" : "0";
            } else if ("nsunrise".equalsIgnoreCase(param)) {
                // Once today's event has passed, report the one of the next day
                if (date.isAfter(astro.getSunrise())) {
                    // plusDays(1) keeps the time of day. At 21:00 with today's sunrise at 06:30,
                    // the data for tomorrow at 21:00 is fetched and its sunrise returned; at
                    // 05:00, today's 06:30 sunrise is returned. Because isAfter is strict, at
                    // exactly 06:30 today's value is still returned.
                    return location.getAstronomicalData(date.plusDays(1)).getSunrise();
                }
                return astro.getSunrise();
            } else if ("nsunset".equalsIgnoreCase(param)) {
                // Same "next event" rule as nsunrise, applied to sunset.
                if (date.isAfter(astro.getSunset())) {
                    return location.getAstronomicalData(date.plusDays(1)).getSunset();
                }
                return astro.getSunset();
            } else if ("ncsunrise".equalsIgnoreCase(param)) {
                // The ncsun*, nusun* and nasun* branches repeat the nsunrise pattern for the
                // civil, nautical and astronomical events.
                if (date.isAfter(astro.getCivilDawn())) {
                    return location.getAstronomicalData(date.plusDays(1)).getCivilDawn();
                }
                return astro.getCivilDawn();
            } else if ("ncsunset".equalsIgnoreCase(param)) {
                if (date.isAfter(astro.getCivilDusk())) {
                    return location.getAstronomicalData(date.plusDays(1)).getCivilDusk();
                }
                return astro.getCivilDusk();
            } else if ("nusunrise".equalsIgnoreCase(param)) {
                if (date.isAfter(astro.getNauticalDawn())) {
                    return location.getAstronomicalData(date.plusDays(1)).getNauticalDawn();
                }
                return astro.getNauticalDawn();
            } else if ("nusunset".equalsIgnoreCase(param)) {
                if (date.isAfter(astro.getNauticalDusk())) {
                    return location.getAstronomicalData(date.plusDays(1)).getNauticalDusk();
                }
                return astro.getNauticalDusk();
            } else if ("nasunrise".equalsIgnoreCase(param)) {
                if (date.isAfter(astro.getAstronomicalDawn())) {
                    return location.getAstronomicalData(date.plusDays(1)).getAstronomicalDawn();
                }
                return astro.getAstronomicalDawn();
            } else if ("nasunset".equalsIgnoreCase(param)) {
                if (date.isAfter(astro.getAstronomicalDusk())) {
                    return location.getAstronomicalData(date.plusDays(1)).getAstronomicalDusk();
                }
                return astro.getAstronomicalDusk();
            } else if ("mphase".equalsIgnoreCase(param)) {
                // label(...) localises the name with the app context; the mphasec branch below
                // returns toString() of the same value instead.
                return astro.getMoonPhaseName().label(context.getAppContext());
            } else if ("mage".equalsIgnoreCase(param)) {
                // mage returns getMoonPhaseIndex as it is; no conversion is done here.
                return astro.getMoonPhaseIndex();
            } else if ("moonrise".equalsIgnoreCase(param)) {
                return astro.getMoonriseTime();
            } else if ("moonset".equalsIgnoreCase(param)) {
                return astro.getMoonsetTime();
            } else if ("mill".equalsIgnoreCase(param)) {
                return astro.getMoonIlluminationPercent();
            } else if ("zodiac".equalsIgnoreCase(param)) {
                return astro.getZodiacSign().label(context.getAppContext());
            } else if ("season".equalsIgnoreCase(param)) {
                // Season values go through getName() before labelling, unlike the moon phase and
                // zodiac sign, which are labelled directly.
                return astro.getSeason().getName().label(context.getAppContext());
            } else if ("mphasec".equalsIgnoreCase(param)) {
                // These return the same values listed by addExampleWithOptions in the constructor.
                return astro.getMoonPhaseName().toString();
            } else if ("zodiacc".equalsIgnoreCase(param)) {
                return astro.getZodiacSign().toString();
            } else if ("seasonc".equalsIgnoreCase(param)) {
                return astro.getSeason().getName().toString();
            } else {
                // Any keyword not listed above, including an empty one after trimming, is rejected
                // rather than producing an empty value.
                throw new FunctionException("Invalid astro parameter: " + param);
            }
        } catch (NoSuchElementException e) {
            // Only exhaustion of the argument iterator is mapped here; other exceptions, such as
            // those from toDateTime or the location lookups, propagate as thrown.
            throw new FunctionException("Invalid number of arguments");
        }
    }

    @Override
    public int getIcon() {
        // This is a drawable resource id.
        return R.drawable.ic_function_ai;
    }
}
