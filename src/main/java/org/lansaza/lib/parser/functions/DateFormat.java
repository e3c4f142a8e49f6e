/*
 * Formats a date with a pattern that adds custom letters to the formatter's own. evaluate takes
 * the pattern and an optional date, falling back to the context's current date time. While the
 * context is collecting flags, it records update flags based on the letters used. convertPattern
 * then rewrites the pattern for the 12 or 24 hour setting and replaces several letters with values
 * computed from the date. The result is formatted with the configured locale. The constructor also
 * fills formatTable with a description and a sample expression for each documented letter.
 */
package org.lansaza.lib.parser.functions;

import android.database.MatrixCursor;

import b.h.c.d.a_2;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.Iterator;
import java.util.Locale;

import k.a.a.b.g_2;
import k.c.a.b_2;
import k.c.a.w;

import org.lansaza.config.LocaleConfig;
import org.lansaza.engine.R;
import org.lansaza.lib.KConfig;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.parser.ExpressionContext;
import org.lansaza.lib.text.NumberHelper;

//
// Format a date
//
public class DateFormat extends DocumentedFunction {

    /**
     * Reference table with Format, Description and Sample columns, filled once by the constructor
     * through addFormatRow.
     */
    MatrixCursor formatTable;

    /**
     * Constructor for the class.
     */
    public DateFormat() {
        // Registers "df" with a required pattern and an optional date.
        super("df", R.string.function_dateformat, 1, 2);
        addArg(ArgType.TEXT, "format", R.string.function_dateformat_arg_format, false);
        addArg(ArgType.DATE, "date", R.string.function_dateformat_arg_date, true);

        addExample("h:mm", R.string.function_dateformat_example_hmmm);
        addExample("hh:mma", R.string.function_dateformat_example_hhmma);

        // Examples that show seconds are added only when the environment type reports that it
        // supports seconds.
        if (KEnv.getEnvType().supportsSeconds()) {
            addExample("hh:mm:ssa", R.string.function_dateformat_example_hhmmssa);
        }
        addExample("d MMM yyyy", R.string.function_dateformat_example_dmmmyyyy);
        addExample("dd/MM/yyyy", R.string.function_dateformat_example_ddmmyyyy);
        addFirstExample("$df(d)$$tc(ord, df(d))$", R.string.function_dateformat_example_dord);
        addExample("hh", R.string.function_dateformat_example_hh);
        addExample("mm", R.string.function_dateformat_example_mm);
        if (KEnv.getEnvType().supportsSeconds()) {
            addExample("ss", R.string.function_dateformat_example_ss);
        }
        addExample("dd", R.string.function_dateformat_example_dd);
        addExample("EEEE", R.string.function_dateformat_example_eeee);
        addExample("EEE, a1d", R.string.function_dateformat_example_teee);
        addExample("MMMM", R.string.function_dateformat_example_mmmm);
        addExample("D", R.string.function_dateformat_example_d);
        addExample("w", R.string.function_dateformat_example_w);
        addExample("e", R.string.function_dateformat_example_e);
        addExample("f", R.string.function_dateformat_example_f);

        formatTable = new MatrixCursor(new String[]{
                "Format", "Description", "Sample"
        });

        addFormatRow("h", "Hour of day (auto 1~12/0~23)");
        addFormatRow("hh", "Hour of day padded (1~12/0~23)");
        addFormatRow("m", "Minute of hour");
        addFormatRow("mm", "Minute of hour zero padded");
        addFormatRow("s", "Second of minute");
        addFormatRow("ss", "Second of minute zero padded");
        addFormatRow("a", "AM/PM marker (hidden in 24h)");
        addFormatRow("k", "Hour of day (auto 0~11/1~24)");
        addFormatRow("kk", "Hour of day padded (0~11/1~24)");
        addFormatRow("dd", "Day of month (number padded)");
        addFormatRow("M", "Month of year (number)");
        addFormatRow("MM", "Month of year (number padded)");
        addFormatRow("MMM", "Month of year (word short)");
        addFormatRow("MMMM", "Month of year (word long)");
        addFormatRow("E", "Day of week (word short)");
        addFormatRow("EEEE", "Day of week (word long)");
        addFormatRow("D", "Day of year (number)");
        addFormatRow("DDD", "Day of year (number padded)");
        addFormatRow("e", "Day of week (number)");
        addFormatRow("f", "ISO day of week (number, 1=Monday)");
        addFormatRow("F", "Week of Month");
        addFormatRow("o", "Days in current month (number 0-31)");
        addFormatRow("d", "Day of month (number)");
        addFormatRow("dd", "Day of month (number padded)");
        addFormatRow("A", "AM/PM marker (always visible)");
        addFormatRow("H", "Hour of day 0-23 (fixed)");
        addFormatRow("S", "Second since epoc (unix time)");
        addFormatRow("Z", "Time zone offset from GMT (in seconds)");
        addFormatRow("z", "Time zone indicator (es PST)");
        addFormatRow("W", "Time (hh:mm) as text");
        addFormatRow("zzzz", "Time zone description (es Pacific Standard Time)");

    }

    /**
     * The Sample column holds a ready-made expression for the letter, so "hh" gives "$df(hh)$".
     */
    private void addFormatRow(String fmt, String desc) {
        formatTable.addRow(new String[]{
                fmt, desc, String.format("$df(%s)$", fmt)});
    }

    @Override
    public a_2 getIcon() {
        return CommunityMaterial.a_2.cmd_calendar_text;
    }

    @Override
    public Object evaluate(Iterator<Object> parameters, ExpressionContext context)
            throws FunctionException {

        Object pattern = parameters.next();
        // A pattern that is not a String is rejected before any date is read.
        if (!(pattern instanceof String)) {
            throw new FunctionException("Invalid pattern");
        }
        b_2 date;
        if (parameters.hasNext()) {
            Object p = parameters.next();
            // When the date argument is a String for which g_2.a returns true, the call returns ""
            // at once, before any flags are collected.
            if (p instanceof String && g_2.a((String) p)) {
                return "";
            }
            date = parseDate(p, context);
        } else {
            date = context.getKContext().getDateTime();
        }

        // Only the first matching group adds a flag, and the check runs on the raw pattern,
        // including quoted text. "hh:mm" contains 'm', so it adds 16L and not 32L; any 's' or 'S'
        // takes priority over both.
        if (context.isCollectingFlags()) {
            String pt = (String) pattern;
            if (pt.toLowerCase().indexOf('s') >= 0) {
                context.addUpdateFlags(8L);
            } else if (pt.indexOf('m') >= 0 || pt.indexOf('W') >= 0) {
                context.addUpdateFlags(16L);
            } else if (pt.toLowerCase().indexOf('h') >= 0 || pt.toLowerCase().indexOf('k') >= 0
                    || pt.toLowerCase().indexOf('a') >= 0) {
                context.addUpdateFlags(32L);
            }
        }

        pattern = convertPattern((String) pattern, context.getKContext(), date);

        String result = "";
        // A pattern that converts to nothing, such as "a" in 24 hour mode, yields "" without
        // building a formatter.
        if (((String) pattern).length() > 0) {
            Locale l = LocaleConfig.Companion.getInstance(context.getContext()).getLocale();
            // The formatter is built from the converted pattern and given the locale from
            // LocaleConfig before the date is formatted.
            k.c.a.e.a_2 formatter = k.c.a.e.a_2.a((String) pattern).a(l);
            result = date.a(formatter);
        }
        return result;
    }

    private static String convertPattern(String pattern, KContext ctx, b_2 date) {

        KConfig.getInstance(ctx.getAppContext());
        // The 12 or 24 hour setting is read from LocaleConfig once per conversion and applies to
        // every letter below.
        boolean is24Hr = LocaleConfig.Companion.getInstance(ctx.getAppContext()).is24h();

        boolean insideQuotes = false;
        char charactor;
        int patternLength = pattern.length();
        StringBuilder convertedPattern = new StringBuilder(patternLength);

        // Convert the pattern for the date formatter, expanding the custom letters
        for (int i = 0; i < patternLength; i++) {
            charactor = pattern.charAt(i);
            // Each quote toggles the state, and quoted text is copied unchanged, so in "'at' h"
            // the word at stays literal and only the h is converted.
            if (charactor == '\'') {
                insideQuotes = !insideQuotes;
                convertedPattern.append(charactor);
            } else if (insideQuotes) {
                convertedPattern.append(charactor);
            } else {
                // In 24h mode the AM/PM marker is dropped
                if (is24Hr && charactor == 'h') {
                    // In 24 hour mode h becomes H, the letter the table lists as the fixed 0-23
                    // hour.
                    convertedPattern.append("H");
                } else if (is24Hr && charactor == 'a') {
                    // Skip this character
                    continue;
                } else if (!is24Hr && charactor == 'k') {
                    // In 12 hour mode k becomes K.
                    convertedPattern.append("K");
                } else if (charactor == 'A') {
                    // A becomes the formatter's own a, so the marker stays even in 24 hour mode,
                    // where a lowercase a is dropped.
                    convertedPattern.append('a');
                } else if (charactor == 'e') {
                    int day = date.ub().b();
                    int start_of_week = LocaleConfig.Companion.getInstance(ctx.getAppContext()).getFirstDayOfWeek();
                    // Shifts the number from date.ub().b() by the configured first day of week,
                    // modulo 7: day 3 with start 1 gives 4, and day 6 with start 1 gives 0.
                    int new_day = (day + start_of_week) % 7;
                    convertedPattern.append(new_day);
                } else if (charactor == 'f') {
                    int day = date.ub().b();
                    // f appends the same number as e, without the week-start shift.
                    convertedPattern.append(day);
                } else if (charactor == 'W') {
                    // The spoken time is wrapped in single quotes so its words are not read as
                    // pattern letters.
                    convertedPattern.append('\'');
                    convertedPattern.append(NumberHelper.spokenTime(
                            LocaleConfig.Companion.getInstance(ctx.getAppContext()).getLocale().getLanguage(), date));
                    convertedPattern.append('\'');
                } else if (charactor == 'F') {
                    // Week of month counts Monday-started weeks from the first of the month, so
                    // it stays 1..6 when the ISO week belongs to the adjacent year.
                    int num_weeks = (date.sb().b() + date.h(1).ub().b() - 2) / 7 + 1;
                    convertedPattern.append(num_weeks);
                } else if (charactor == 'o') {
                    // o appends date.sb().g() as digits.
                    int num_days = date.sb().g();
                    convertedPattern.append(num_days);
                } else if (charactor == 'S') {
                    // S appends date.rb() divided by 1000, so 1500000000000 becomes 1500000000.
                    convertedPattern.append(date.rb() / 1000L);
                } else if (charactor == 'Z') {
                    // The offset in effect at the date, divided by 1000 like 'S': 3600000 gives 3600.
                    convertedPattern.append(date.b().a((w) date) / 1000);
                } else {
                    // Every other character, including the formatter's own letters, is copied as
                    // is.
                    convertedPattern.append(charactor);
                }
            }
        }
        return convertedPattern.toString();
    }

}
