/*
 * Implements tf, which turns a date or a duration into text. Without a format it produces a
 * PrettyTime relative phrase in the configured locale; with a format it fills a pattern of
 * duration fields. call normalises the first argument to either a b_2 value or a count of
 * milliseconds and sets the update interval according to the format. It then either asks the
 * cached PrettyTime or hands the milliseconds to formatDuration, which calls appendDurationField
 * once per run of pattern letters.
 */
package org.lansaza.lib.parser.functions;

import android.content.Context;

import b.h.c.d.a_2;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import k.c.a.b_2;

import org.lansaza.config.LocaleConfig;
import org.lansaza.engine.R;
import org.lansaza.lib.parser.ExpressionContext;
import org.lansaza.lib.utils.MathHelper;
import org.ocpsoft.prettytime.PrettyTime;

public class TimeFormat extends DocumentedFunction {
    /**
     * Created lazily by localizedPrettyTime and reused by later calls on the same instance.
     */
    private PrettyTime prettyTime;

    public TimeFormat() {
        super("tf", R.string.function_timeformat, 1, 2);
        addArgument(ArgType.DATE, "date", R.string.function_dateformat_arg_date, false);
        addArgument(ArgType.TEXT, "format", R.string.function_timeformat_arg_format, true);
        addArgumentExample("bi(plugged)", R.string.function_timeformat_example_battery);
        addExample("Midnight $tf(0h0m0sa1d)$", R.string.function_timeformat_example_midnight);
        addExample("Midnight in $tf(0h0m0sa1d, hh:mm:ss)$", R.string.function_timeformat_example_midnightc);
        addArgumentExample("ai(sunset) - ai(sunrise)", R.string.function_timeformat_example_daylength);
        addExample("Tonight $tf(ai(sunrise, a1d) - ai(sunset), \"h' hours' and m' minutes'\")$ of darkness", R.string.function_timeformat_example_darklength);
        addExample("Sunrise in $tf(ai(nsunrise), M)$ minutes", R.string.function_timeformat_example_msunrise);
    }

    /**
     * Builds the PrettyTime on first use with the LocaleConfig locale. Afterwards it calls
     * a(locale) on it only when its a() differs from the current locale, so the cached object
     * follows locale changes.
     */
    private PrettyTime localizedPrettyTime(Context context) {
        Locale locale = LocaleConfig.Companion.getInstance(context).getLocale();
        if (prettyTime == null) {
            prettyTime = new PrettyTime(locale);

        } else {
            if (!prettyTime.a().equals(locale)) {
                prettyTime.a(locale);
            }
        }
        return prettyTime;
    }

    @Override
    public Object call(Iterator<Object> arguments, ExpressionContext ctx) throws FunctionException {
        b_2 now = ctx.getKContext().getDateTime();
        Object dateArg = arguments.next();
        Object formatArg = arguments.hasNext() ? arguments.next() : null;
        String format = formatArg != null ? formatArg.toString() : null;

        if (ctx.hasUpdateFlags()) {
            // Formats with no pattern, or with an s or S anywhere, get interval 8; all other
            // formats get 16. The test runs on the whole lowercased string, so quoted text counts
            // too: "h' hours' and m' minutes'" takes 8 because of the s in hours.
            if (format == null || format.toLowerCase().contains("s")) {
                ctx.setUpdateInterval(8L);
            } else {
                ctx.setUpdateInterval(16L);
            }
        }

        b_2 dtDate = null;
        long dtUnix = 0;
        // Numeric strings and numbers are seconds converted to milliseconds: "90" becomes 90000
        // and 1.5 becomes 1500. Non-numeric strings go to DateParser, and null or any other type
        // is an invalid date.
        if (dateArg instanceof b_2) {
            dtDate = ((b_2) dateArg).a(ctx.getKContext().getDateTime().b());

        } else if (dateArg instanceof String && !MathHelper.isNumeric((String) dateArg)) {
            dtDate = DateParser.parse((String) dateArg, ctx.getKContext());

        } else if (dateArg instanceof String) {
            dtUnix = (long) (1000 * MathHelper.parseFloatOrDefault((String) dateArg, 0));

        } else if (dateArg != null && Number.class.isAssignableFrom(dateArg.getClass())) {
            dtUnix = (long) (1000 * MathHelper.toDouble((Number) dateArg));

        } else {
            throw new FunctionException("Invalid date");
        }

        if (format == null) {
            if (dtDate != null) {
                return localizedPrettyTime(ctx.getContext())
                        .d(now.c())
                        .b(dtDate.c());
            } else {
                // Date takes epoch milliseconds, so the numeric path phrases the moment that lies
                // the given duration before now.rb().
                Date date = new Date(now.rb() - dtUnix);
                return localizedPrettyTime(ctx.getContext())
                        .d(now.c())
                        .c(date);
            }
        } else if (dtDate != null) {
            // With a format, a date becomes its distance from now, positive when its rb() exceeds
            // now's. Numeric input is used as is.
            dtUnix = dtDate.rb() - now.rb();
        }
        return formatDuration(format, dtUnix);
    }

    @Override
    public a_2 getIcon() {
        return CommunityMaterial.a_2.cmd_clock_alert;
    }

    /**
     * Scans the pattern once, collecting runs of one repeated unquoted character. A run is flushed
     * when the character changes, at a quote, and at the end. Text between single quotes is copied
     * literally, and a doubled quote toggles twice and emits nothing. For "hh:mm", the runs h×2,
     * :×1 and m×2 reach appendDurationField in that order.
     */
    private static String formatDuration(String format, long duration) {
        StringBuilder tokenBuffer = new StringBuilder();
        boolean inside = false;

        char prevQuote = '\0';
        int count = 0;
        for (int i = 0; i < format.length(); i++) {
            char currentQuote = format.charAt(i);
            // A quote flushes any pending run before entering quoted text, and both the opening
            // and the closing quote reset the count and the character.
            if (currentQuote == '\'') {
                if (!inside && count > 0) {
                    appendDurationField(duration, tokenBuffer, prevQuote, count);
                }
                inside = !inside;
                count = 0;
                prevQuote = '\0';
            } else {
                if (inside) {
                    tokenBuffer.append(currentQuote);
                } else {
                    if (count == 0 || prevQuote == currentQuote) {
                        count++;
                    } else {
                        appendDurationField(duration, tokenBuffer, prevQuote, count);
                        count = 1;
                    }
                    prevQuote = currentQuote;
                }
            }
        }
        if (count > 0) {
            appendDurationField(duration, tokenBuffer, prevQuote, count);
        }
        return tokenBuffer.toString();
    }

    /**
     * Letters pick a field of the millisecond duration: D, H, M and S are totals, while h, m and s
     * are remainders within a day, an hour and a minute. Any other character is repeated count
     * times. For 3723000 ms, h is 1, m is 2, s is 3, M is 62 and S is 3723. Java division
     * truncates toward zero, so negative durations give negative fields.
     */
    private static void appendDurationField(long duration, StringBuilder tokenBuffer, char prevQuote, int count) {
        switch (prevQuote) {
            case 'D':
                tokenBuffer.append(MathHelper.padWithZeros(duration / (1000 * 60 * 60 * 24), count));
                break;
            case 'H':
                tokenBuffer.append(MathHelper.padWithZeros(duration / (1000 * 60 * 60), count));
                break;
            case 'h':
                tokenBuffer.append(MathHelper.padWithZeros((duration % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60), count));
                break;
            case 'm':
                tokenBuffer.append(MathHelper.padWithZeros((duration % (1000 * 60 * 60)) / (1000 * 60), count));
                break;
            case 's':
                tokenBuffer.append(MathHelper.padWithZeros((duration % (1000 * 60)) / (1000), count));
                break;
            case 'S':
                tokenBuffer.append(MathHelper.padWithZeros(duration / (1000), count));
                break;
            case 'M':
                tokenBuffer.append(MathHelper.padWithZeros(duration / (1000 * 60), count));
                break;
            default:
                for (int j = 0; j < count; j++) {
                    tokenBuffer.append(prevQuote);
                }
        }
    }
}
