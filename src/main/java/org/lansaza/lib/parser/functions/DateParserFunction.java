/*
 * Implements the dp expression function, which returns a date. With no arguments it returns the
 * context's current time, with one it builds a date from a compact offset string, and with two it
 * parses text against a pattern. parseDate and parseDateFrom handle the offset string, walking it
 * one character at a time from a reference time, while evaluate chooses among the three cases.
 */
package org.lansaza.lib.parser.functions;

import java.util.Iterator;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;
import org.joda.time.DurationFieldType;
import org.joda.time.MutableDateTime;
import org.joda.time.format.DateTimeFormat;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.KContext;
import org.lansaza.lib.parser.ExpressionContext;

import resources.R;

public class DateParserFunction extends DocumentedFunction
{

    private static final String TAG = AppLogger.tagFor(DateParserFunction.class);

    public DateParserFunction()
    {
        super("dp",
                R.string.function_dateparser_title,
                R.string.function_dateparser_desc, 0, 2);
        addArgument(ArgType.DATE,
                "date",
                R.string.function_dateformat_arg_date, false);
        addArgument(ArgType.TEXT,
                "pattern",
                R.string.function_dateformat_pattern, true);
        // The second example sets January 1st at midnight, then a1y moves it one year on.
        addFunctionExample("0h0m0s", R.string.function_dateparser_example_midnight);
        addFunctionExample("01M01d0h0m0sa1y", R.string.function_dateparser_example_newyear);
        addFunctionExample("\"2010-07-30T16:03:25Z\", auto", R.string.function_dateparser_example_iso);
        addFunctionExample("05-07-2010, dd-MM-yyyy", R.string.function_dateparser_example_format);
    }

    protected static DateTime parseDate(String text, KContext kctx)
    {
        return parseDateFrom(text, kctx, kctx.getTime());
    }

    // 'e' sets the following units, 'a' adds them and 'r' subtracts them
    protected static DateTime parseDateFrom(String text, KContext kctx, DateTime ref)
    {
        // Working copy of the reference, or of the current time when it is null, with milliseconds
        // zeroed so results carry no sub-second leftovers.
        MutableDateTime date = new MutableDateTime(ref == null ? kctx.getTime() : ref);
        date.setMillisOfSecond(0);
        // amt holds the number read so far and sign the current mode; a mode stays in force across
        // later units until another mode letter appears.
        int amt = 0;
        char sign = 'e';
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == 'a' || ch == 'r' || ch == 'e') {
                sign = ch;
            } else if (Character.isDigit(ch)) {
                if (amt > 0) {
                    amt *= 10;
                }
                amt += Character.digit(ch, 10);
            } else {
                DateTimeFieldType fieldType = null;
                if (sign == 'e') {
                    if (ch == 's') {
                        fieldType = DateTimeFieldType.secondOfMinute();
                    } else if (ch == 'm') {
                        fieldType = DateTimeFieldType.minuteOfHour();
                    } else if (ch == 'h') {
                        fieldType = DateTimeFieldType.hourOfDay();
                    } else if (ch == 'd') {
                        fieldType = DateTimeFieldType.dayOfMonth();
                    } else if (ch == 'w') {
                        // In set mode w picks the ISO weekday (1=Monday to 7=Sunday) within the
                        // current week, while in add mode it means whole weeks.
                        fieldType = DateTimeFieldType.dayOfWeek();
                    } else if (ch == 'M') {
                        fieldType = DateTimeFieldType.monthOfYear();
                    } else if (ch == 'y') {
                        fieldType = DateTimeFieldType.year();
                        // Years under 1000 are read as 2000-based, so "24y" sets 2024 while
                        // "1999y" is kept.
                        if (amt < 1000) {
                            amt = amt + 2000;
                        }
                    }
                    if (fieldType != null) {
                        try {
                            // Out-of-range values such as 32d make Joda throw; the field is then
                            // left unchanged and parsing continues.
                            date.set(fieldType, amt);
                        } catch (IllegalArgumentException e) {
                            // Ignore
                        }
                    }
                } else {
                    DurationFieldType durationType = null;
                    if (ch == 's') {
                        durationType = DurationFieldType.seconds();
                    } else if (ch == 'm') {
                        durationType = DurationFieldType.minutes();
                    } else if (ch == 'h') {
                        durationType = DurationFieldType.hours();
                    } else if (ch == 'd') {
                        durationType = DurationFieldType.days();
                    } else if (ch == 'w') {
                        durationType = DurationFieldType.weeks();
                    } else if (ch == 'M') {
                        durationType = DurationFieldType.months();
                    } else if (ch == 'y') {
                        durationType = DurationFieldType.years();
                    }
                    if (durationType != null) {
                        try {
                            if (sign == 'a') {
                                date.add(durationType, amt);
                            } else {
                                date.add(durationType, -amt);
                            }
                        } catch (ArithmeticException | IllegalArgumentException e) {
                            // Ignore
                        }
                    }
                }
                // Every non-digit, non-mode character consumes the number, including unknown
                // letters, which therefore discard it.
                amt = 0;
            }
        }
        return date.toDateTime();
    }

    @Override
    public Object evaluate(Iterator<Object> arguments, ExpressionContext expContext)
            throws FunctionException
    {
        // Serves as the no-argument result and supplies the zone for pattern parsing.
        DateTime ref = expContext.getKContext().getTime();
        if (arguments.hasNext()) {
            String text = nextText(arguments);
            if (arguments.hasNext()) {
                String pattern = nextText(arguments);
                try {
                    // "auto" in any case, or a null pattern, uses Joda's ISO parser, e.g.
                    // "2010-07-30T16:03:25Z", keeping the offset given in the text.
                    if (pattern == null || "auto".equalsIgnoreCase(pattern)) {
                        return DateTime.parse(text);
                    } else {
                        // withZoneRetainFields keeps the parsed wall-clock fields but places them
                        // in the context's zone, so "05-07-2010" with dd-MM-yyyy is 5 July 2010 at
                        // midnight local time.
                        return DateTimeFormat.forPattern(pattern).parseDateTime(text).withZoneRetainFields(ref.getZone());
                    }
                } catch (IllegalArgumentException e) {
                    throw new FunctionException("Date error: " + pattern + ", " + e.getMessage());
                }
            }
            // With only one argument, the text is read with the offset language relative to now.
            return parseDate(text, expContext.getKContext());
        }
        return ref;
    }

    @Override
    public int getIcon()
    {
        return R.drawable.ic_function_dp;
    }
}
