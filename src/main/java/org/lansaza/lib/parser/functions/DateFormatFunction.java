/*
 * Implements the df expression function, which formats a date with a pattern and documents itself
 * through registered arguments, examples and a preview table of pattern letters. evaluate takes
 * the pattern and an optional date, defaulting to the context's current time. It sets a tick flag
 * matching the finest unit the pattern shows, then runs the pattern through convertPattern and
 * formats with Joda-Time in the user's locale. convertPattern makes hour and AM/PM letters follow
 * the locale's 12/24-hour setting and replaces several custom letters with values computed from
 * the date.
 */
package org.lansaza.lib.parser.functions;

import android.database.MatrixCursor;

import java.util.Iterator;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.lansaza.config.LocaleSettings;
import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.KContext;
import org.lansaza.lib.parser.ExpressionContext;
import org.lansaza.lib.text.NumberHelper;

import resources.R;

public class DateFormatFunction extends DocumentedFunction
{

    /**
     * Preview table with Format, Description and Sample columns, filled once in the constructor
     * and handed out by getPreviewCursor.
     */
    MatrixCursor cursor;

    public DateFormatFunction()
    {
        super("df",
                R.string.function_dateformat_title,
                R.string.function_dateformat_desc, 1, 2);
        addArgument(ArgType.TEXT,
                "format",
                R.string.function_dateformat_arg_format, false);
        addArgument(ArgType.DATE,
                "date",
                R.string.function_dateformat_arg_date, true);
        addFunctionExample("h:mm", R.string.function_dateformat_example_hmmm);
        addFunctionExample("hh:mma", R.string.function_dateformat_example_hhmma);
        // The seconds examples are registered only when the environment type reports
        // hasAnimations.
        if (AppEnvironment.getEnvType().hasAnimations()) {
            addFunctionExample("hh:mm:ssa", R.string.function_dateformat_example_hhmmssa);
        }
        addFunctionExample("d MMM yyyy", R.string.function_dateformat_example_dmmmyyyy);
        addFunctionExample("dd/MM/yyyy", R.string.function_dateformat_example_ddmmyyyy);
        // Written as full $...$ template expressions, unlike the bare argument strings given to
        // addFunctionExample.
        addExample("$df(d)$$tc(ord, df(d))$", R.string.function_dateformat_example_dord);
        addFunctionExample("hh", R.string.function_dateformat_example_hh);
        addFunctionExample("mm", R.string.function_dateformat_example_mm);
        if (AppEnvironment.getEnvType().hasAnimations()) {
            addFunctionExample("ss", R.string.function_dateformat_example_ss);
        }
        addFunctionExample("dd", R.string.function_dateformat_example_dd);
        addFunctionExample("EEEE", R.string.function_dateformat_example_eeee);
        addFunctionExample("EEE, a1d", R.string.function_dateformat_example_teee);
        addFunctionExample("MMMM", R.string.function_dateformat_example_mmmm);
        addFunctionExample("D", R.string.function_dateformat_example_d);
        addFunctionExample("w", R.string.function_dateformat_example_w);
        addFunctionExample("e", R.string.function_dateformat_example_e);
        addFunctionExample("f", R.string.function_dateformat_example_f);

        cursor = new MatrixCursor(new String[] {"Format", "Description", "Sample"});
        addRow("h", "Hour of day (auto 1~12/0~23)");
        addRow("hh", "Hour of day padded (1~12/0~23)");
        addRow("m", "Minute of hour");
        addRow("mm", "Minute of hour zero padded");
        addRow("s", "Second of minute");
        addRow("ss", "Second of minute zero padded");
        addRow("a", "AM/PM marker (hidden in 24h)");
        addRow("k", "Hour of day (auto 0~11/1~24)");
        addRow("kk", "Hour of day padded (0~11/1~24)");
        addRow("dd", "Day of month (number padded)");
        addRow("M", "Month of year (number)");
        addRow("MM", "Month of year (number padded)");
        addRow("MMM", "Month of year (word short)");
        addRow("MMMM", "Month of year (word long)");
        addRow("E", "Day of week (word short)");
        addRow("EEEE", "Day of week (word long)");
        addRow("D", "Day of year (number)");
        addRow("DDD", "Day of year (number padded)");
        addRow("e", "Day of week (number)");
        addRow("f", "ISO day of week (number, 1=Monday)");

        addRow("F", "Week of Month");
        addRow("o", "Days in current month (number 0-31)");
        addRow("d", "Day of month (number)");
        addRow("dd", "Day of month (number padded)");
        addRow("A", "AM/PM marker (always visible)");
        addRow("H", "Hour of day 0-23 (fixed)");
        addRow("S", "Second since epoc (unix time)");
        addRow("Z", "Time zone offset from GMT (in seconds)");
        addRow("z", "Time zone indicator (es PST)");
        addRow("W", "Time (hh:mm) as text");
        addRow("zzzz", "Time zone description (es Pacific Standard Time)");
    }

    private void addRow(String format, String descr)
    {
        // Sample holds a df expression for the letter itself, e.g. "MMM" gives "$df(MMM)$".
        cursor.addRow(new String[] {format, descr, String.format("$df(%s)$", format)});
    }

    // Turns the custom pattern letters into a plain Joda-Time pattern
    private static String convertPattern(String pattern, KContext ctx, DateTime time)
    {
        boolean is24h = LocaleSettings.Companion.get(ctx.getContext()).is24HourClock();
        int l = pattern.length();

        // Each apostrophe flips quoted mode and is copied, so quoted text reaches Joda unchanged
        // and no rewrite below touches it.
        boolean inQuote = false;
        StringBuilder sb = new StringBuilder(l);
        for (int i = 0; i < l; i++) {
            char ch = pattern.charAt(i);
            if (ch == '\'') {
                inQuote = !inQuote;
                sb.append(ch);
                continue;
            }
            // In 24-hour locales h becomes Joda's H and a is dropped, so "hh:mma" becomes "HH:mm";
            // A is handled later and survives as a.
            if (!inQuote && is24h && ch == 'h') {
                sb.append("H");
                continue;
            }
            if (!inQuote && is24h && ch == 'a') {
                continue;
            }
            // In 12-hour locales k becomes Joda's 0-11 K.
            if (!inQuote && !is24h && ch == 'k') {
                sb.append("K");
                continue;
            }
            if (inQuote) {
                sb.append(ch);
                continue;
            }
            if (ch == 'A') {
                sb.append('a');
                continue;
            }
            // The letters below are replaced by computed numbers; Joda prints digits literally, so
            // it never applies its own meaning to e, S or Z.
            if (ch == 'e') {
                int dow = time.dayOfWeek().get();
                // Shifts Joda's 1=Monday..7=Sunday by the locale's first weekday and wraps to 0-6,
                // e.g. Wednesday (3) with first weekday 5 gives 8 % 7 = 1.
                dow = (dow + LocaleSettings.Companion.get(ctx.getContext()).getFirstWeekday()) % 7;
                sb.append(dow);
                continue;
            }
            if (ch == 'f') {
                sb.append(time.dayOfWeek().get());
                continue;
            }
            // Quotes keep Joda from reading the spoken words' letters as fields.
            if (ch == 'W') {
                sb.append('\'');
                sb.append(NumberHelper.spokenTime(
                        LocaleSettings.Companion.get(ctx.getContext()).getLocale().getLanguage(), time));
                sb.append('\'');
                continue;
            }
            if (ch == 'F') {
                // Counts weeks from the weekday of the 1st: in a month starting on Wednesday (3),
                // day 10 gives (10 + 3 - 2) / 7 + 1 = 2.
                int wom = (time.getDayOfMonth() + time.withDayOfMonth(1).getDayOfWeek() - 2) / 7 + 1;
                sb.append(wom);
                continue;
            }
            if (ch == 'o') {
                sb.append(time.dayOfMonth().getMaximumValue());
                continue;
            }
            if (ch == 'S') {
                sb.append(time.getMillis() / 1000L);
                continue;
            }
            if (ch == 'Z') {
                // getOffset is in milliseconds, so UTC-8 yields -28800.
                sb.append(time.getZone().getOffset(time) / 1000);
                continue;
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    @Override
    public Object evaluate(Iterator<Object> arguments, ExpressionContext expContext)
            throws FunctionException
    {
        // A non-string pattern, such as a number, aborts with Invalid pattern.
        Object format = arguments.next();
        if (!(format instanceof String)) {
            throw new FunctionException("Invalid pattern");
        }

        DateTime time;
        if (arguments.hasNext()) {
            Object next = arguments.next();
            // An empty date argument yields empty output without reaching toDateTime.
            if (next instanceof String && StringUtils.isEmpty((String) next)) {
                return "";
            }
            time = toDateTime(next, expContext);
        } else {
            time = expContext.getKContext().getTime();
        }

        // Checks the raw pattern and sets only the finest flag: s or S means per-second, else m or
        // W per-minute, else h, k or a in any case per-hour; "d MMM yyyy" sets none because the m
        // test is case-sensitive.
        if (expContext.hasFlags()) {
            String f = (String) format;
            if (f.toLowerCase().indexOf('s') >= 0) {
                expContext.setFlagBits(ContentFlags.FLAG_TICK_SECOND);
            } else if (f.indexOf('m') >= 0 || f.indexOf('W') >= 0) {
                expContext.setFlagBits(ContentFlags.FLAG_TICK_MINUTE);
            } else if (f.toLowerCase().indexOf('h') >= 0 || f.toLowerCase().indexOf('k') >= 0
                    || f.toLowerCase().indexOf('a') >= 0) {
                expContext.setFlagBits(ContentFlags.FLAG_TICK_HOUR);
            }
        }

        // The date is needed here because e, f, F, o, S, Z and W are filled in from it.
        String pattern = convertPattern((String) format, expContext.getKContext(), time);
        // Conversion can leave nothing, e.g. "a" in a 24-hour locale, and then the result is empty
        // text.
        if (pattern.length() > 0) {
            Locale locale = LocaleSettings.Companion.get(expContext.getAppContext()).getLocale();
            return time.toString(DateTimeFormat.forPattern(pattern).withLocale(locale));
        } else {
            return "";
        }
    }

    @Override
    public int getIcon()
    {
        return R.drawable.ic_function_df;
    }

    @Override
    public MatrixCursor getPreviewCursor()
    {
        return cursor;
    }

    @Override
    public int getMinimumVersion()
    {
        return 2;
    }
}
