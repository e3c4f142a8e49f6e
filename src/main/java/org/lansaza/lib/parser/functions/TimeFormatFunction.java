/*
 * Formats a date, or a span given in seconds, for expressions under the name tf. Without a
 * pattern, the value goes to a PrettyTime instance and comes back as a phrase relative to the
 * context's current time. With a pattern, formatDuration renders the difference from now field by
 * field through appendUnit. The PrettyTime instance is cached in a field and its locale is
 * refreshed from the locale settings on each use, so one function object carries that state
 * between calls.
 */
package org.lansaza.lib.parser.functions;

import android.content.Context;

import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.joda.time.DateTime;
import org.lansaza.config.LocaleSettings;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.parser.ExpressionContext;
import org.lansaza.lib.utils.NumberUtils;
import org.ocpsoft.prettytime.PrettyTime;

import res.R;

public class TimeFormatFunction extends DocumentedFunction {

    private PrettyTime prettyTime;


    public TimeFormatFunction() {
        super("tf", R.string.function_timeformat_title, R.string.function_timeformat_desc, 1, 2);
        addArgument(ArgType.DATE, "date", R.string.function_dateformat_arg_date, false);
        addArgument(ArgType.TEXT, "format", R.string.function_timeformat_arg_format, true);
        addFunctionExample("bi(plugged)", R.string.function_timeformat_example_battery);
        addExample("Midnight $tf(0h0m0sa1d)$", R.string.function_timeformat_example_midnight);
        addExample("Midnight in $tf(0h0m0sa1d, hh:mm:ss)$", R.string.function_timeformat_example_midnightc);
        addFunctionExample("ai(sunset) - ai(sunrise)", R.string.function_timeformat_example_daylength);
        addExample("Tonight $tf(ai(sunrise, a1d) - ai(sunset), \"h' hours' and m' minutes'\")$ of darkness", R.string.function_timeformat_example_darklength);
        addExample("Sunrise in $tf(ai(nsunrise), M)$ minutes", R.string.function_timeformat_example_msunrise);
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_function_tf;
    }

    /**
     * Creates the formatter on first use; afterwards it only switches the locale when the
     * configured locale differs from the cached one.
     */
    private PrettyTime getPrettyTime(Context cw) {
        Locale locale = LocaleSettings.Companion.get(cw).getLocale();
        if (prettyTime==null) {
            prettyTime = new PrettyTime(locale);
        } else if (!prettyTime.getLocale().equals(locale)) {
            prettyTime.setLocale(locale);
        }
        return prettyTime;
    }

    /**
     * Lowercase s, m and h give the remainder within the next larger unit, while S, M, H and D
     * give totals. For t = 3723000 ms this gives s=3, m=2, h=1, S=3723 and M=62. Any other
     * character is repeated count times as a literal.
     */
    private static void appendUnit(long t, StringBuilder out, char unit, int count) {
        int i;
        switch (unit) {
            case 's':
                out.append(NumberUtils.formatPadded((t % 60000L) / 1000L, count));
                break;
            case 'm':
                out.append(NumberUtils.formatPadded((t % 3600000L) / 60000L, count));
                break;
            case 'h':
                out.append(NumberUtils.formatPadded((t % 86400000L) / 3600000L, count));
                break;
            case 'S':
                out.append(NumberUtils.formatPadded(t / 1000L, count));
                break;
            case 'M':
                out.append(NumberUtils.formatPadded(t / 60000L, count));
                break;
            case 'H':
                out.append(NumberUtils.formatPadded(t / 3600000L, count));
                break;
            case 'D':
                out.append(NumberUtils.formatPadded(t / 86400000L, count));
                break;
            default:
                for (i = 0; i < count; i++) {
                    out.append(unit);
                }
        }
    }

    /**
     * Runs of one letter form a token, so "hh:mm" yields the tokens hh, : and mm; for 3723000 ms
     * this gives hours 1 and minutes 2, each padded per its count. Text between single quotes is
     * copied literally, and an opening quote first flushes any pending token. An empty pair ''
     * outputs nothing.
     */
    private static String formatDuration(String format, long t) {
        StringBuilder out = new StringBuilder();
        boolean quote = false;
        char lastUnit = 0;
        int lastCount = 0;
        for (int i = 0; i < format.length(); i++) {
            char unit = format.charAt(i);
            if (unit == '\'') {
                if (!quote && lastCount > 0) {
                    appendUnit(t, out, lastUnit, lastCount);
                }
                quote = !quote;
                lastUnit = 0;
                lastCount = 0;
            } else if (quote) {
                out.append(unit);
            } else {
                // A change of letter flushes the previous run and starts a count of 1 for the new
                // letter.
                if (lastCount != 0 && lastUnit != unit) {
                    appendUnit(t, out, lastUnit, lastCount);
                    lastCount = 1;
                } else {
                    lastCount++;
                }
                lastUnit = unit;
            }
        }
        // Flushes the final run, which no later character would otherwise trigger.
        if (lastCount > 0) {
            appendUnit(t, out, lastUnit, lastCount);
        }
        return out.toString();
    }

    @Override
    public Object evaluate(Iterator<Object> parameters, ExpressionContext ctx) throws FunctionException {
        DateTime now = ctx.getKContext().getTime();
        String pattern = null;
        DateTime date;

        // The first argument is required; the second becomes the pattern if it is present and not
        // null.
        Object o = parameters.next();
        if (parameters.hasNext()) {
            Object patternO = parameters.next();
            if (patternO!=null) {
                pattern = patternO.toString();
            }
        }
        if (ctx.hasFlags()) {
            // Seconds may appear either through PrettyTime or through an s/S token, so those cases
            // tick every second; "hh:mm" needs only a minute tick.
            if (pattern == null || pattern.toLowerCase().contains("s")) {
                ctx.setFlagBits(ContentFlags.FLAG_TICK_SECOND);
            } else {
                ctx.setFlagBits(ContentFlags.FLAG_TICK_MINUTE);
            }
        }
        long delta = 0;
        if (o instanceof DateTime) {
            date = (DateTime) o;
            // Moved into the zone of the context's current time before use.
            date = date.withZone(ctx.getKContext().getTime().getZone());
        } else if (o instanceof String && !NumberUtils.isNumber((String) o)) {
            date = DateParserFunction.parseDate((String) o, ctx.getKContext());
        } else if (o instanceof String) {
            // Numeric strings and numbers are read as seconds, so "90" becomes a delta of 90000
            // ms.
            delta = (long) (NumberUtils.parseFloat((String) o, 0f) * 1000);
            date = null;
        } else if (o != null && Number.class.isAssignableFrom(o.getClass())) {
            delta = (long) (NumberUtils.toDouble((Number) o) * 1000);
            date = null;
        } else {
            // A null argument, or any other type, cannot be formatted.
            throw new FunctionException("Invalid date");
        }

        if (pattern == null) {
            if (date != null) {
                return getPrettyTime(ctx.getAppContext())
                        .setReference(now.toDate())
                        .format(date.toDate());
            } else {
                // A numeric input has no date, so its delta is subtracted from now.getMillis() to build
                // the Date handed to the formatter.
                Date d = new Date(now.getMillis() - delta);
                return getPrettyTime(ctx.getAppContext())
                        .setReference(now.toDate())
                        .format(d);
            }
        } else {
            if (date != null) {
                // A date becomes its signed distance from now: one hour ahead gives 3600000, and
                // past dates give a negative delta.
                delta = date.getMillis() - now.getMillis();
            }
            return formatDuration(pattern, delta);
        }
    }

}
