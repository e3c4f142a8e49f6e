/*
 * Turns a compact date specification into a date-time for the expression language's "dp" function,
 * using the context's current time as the default base. The spec is scanned once, left to right:
 * digits build a pending number, the letters a, r and e switch between adding, subtracting and
 * setting, and any other character applies the pending number to the field its letter selects. The
 * mode persists across fields until another mode letter appears, while the number resets after
 * every field character. Pieces that a field rejects, or that overflow when added, are logged and
 * skipped, and parsing goes on with the rest of the spec.
 */
package org.lansaza.lib.parser.functions;

import com.mikepenz.iconics.typeface.IIcon;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.Iterator;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;
import org.joda.time.DurationFieldType;
import org.joda.time.MutableDateTime;

import org.lansaza.engine.R;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KLog;
import org.lansaza.lib.parser.ExpressionContext;

public class DateParser extends DocumentedFunction {

    private static final String TAG = KLog.makeLogTag(DateParser.class);

    /**
     * Accepts zero or one argument. The second example sets M, d, h, m and s, then switches to add
     * mode with a1y, so the year step is added rather than set.
     */
    public DateParser() {
        super("dp", R.string.function_dateparser, 0, 1);
        addArgument(ArgType.DATE, "date", R.string.function_dateformat_arg_date, false);
        addExample("0h0m0s", R.string.function_dateparser_example_midnight);
        addExample("01M01d0h0m0sa1y", R.string.function_dateparser_example_newyear);
    }

    @Override
    public Object evaluate(Iterator<Object> args, ExpressionContext expCtx) throws FunctionException {
        DateTime date = expCtx.getKContext().getDateTime();
        if (args.hasNext()) {
            date = parse(args.next().toString().trim(), expCtx.getKContext());
        }
        return date;
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_calendar_clock;
    }

    protected static DateTime parse(String format, KContext ctx) {
        // Relative steps such as r1d therefore count from the context's current time.
        return parseWithBase(format, ctx, ctx.getDateTime());

    }

    /**
     * Mode chars: 'e' sets the following fields, 'a' adds to them and 'r' subtracts from them.
     */
    protected static DateTime parseWithBase(String format, KContext ctx, DateTime baseDate) {
        // A null base falls back to the context's current time, so callers may pass null to mean
        // now.
        MutableDateTime mutableDateTime = new MutableDateTime(baseDate != null ? baseDate : ctx.getDateTime());
        mutableDateTime.d(0);

        // Set mode is the default, so a spec such as "0h" with no mode letter sets the field
        // rather than adding to it.
        char configChar = 'e';
        char currentChar;
        int currentInt = 0;
        int digits = 0;
        // Trace for "9ha30m": 9 becomes pending, h sets its field to 9, a switches to add mode, 3
        // and 0 build 30, and m adds 30. Digits left at the end of the string with no letter after
        // them are dropped.
        for (int i = 0; i < format.length(); i++) {
            currentChar = format.charAt(i);
            // Mode letters leave the pending number alone, so in "5ad" the 5 is still applied, as
            // an addition, when d arrives.
            if (currentChar == 'a' || currentChar == 'r' || currentChar == 'e') {
                configChar = currentChar;
            } else if (Character.isDigit(currentChar)) {
                // Builds the decimal value one digit at a time: "12" gives 1, then 1*10+2 = 12.
                // Long digit runs wrap around under int arithmetic.
                if (digits > 0) {
                    currentInt = currentInt * 10;
                }
                currentInt += Character.digit(currentChar, 10);
                digits++;
            } else {
                // Letters with no mapping, spaces and other case variants leave both field types
                // null, so nothing changes. The number is still reset, so "1 d" sets d to 0.
                // Letters are case-sensitive: M and m select different fields.
                DateTimeFieldType dtft = null;
                DurationFieldType dft = null;

                if (configChar == 'e') {
                    if (currentChar == 's') {
                        dtft = DateTimeFieldType.lb();
                    } else if (currentChar == 'm') {
                        dtft = DateTimeFieldType.ib();
                    } else if (currentChar == 'h') {
                        dtft = DateTimeFieldType.db();
                    } else if (currentChar == 'd') {
                        dtft = DateTimeFieldType.e();
                    } else if (currentChar == 'w') {
                        dtft = DateTimeFieldType.f();
                    } else if (currentChar == 'M') {
                        dtft = DateTimeFieldType.jb();
                    } else if (currentChar == 'y') {
                        dtft = DateTimeFieldType.pb();
                        // Only in set mode are year values under 1000 shifted by 2000, so 99y
                        // gives 2099 while 1999y is kept. Adding or subtracting years uses the raw
                        // count.
                        if (currentInt < 1000) {
                            currentInt = currentInt + 2000;
                        }
                    }

                    if (dtft != null) {
                        // A value the field rejects raises IllegalArgumentException. It is logged
                        // with the mode, number and letter, and the date keeps its previous state.
                        try {
                            mutableDateTime.set(dtft, currentInt);
                        } catch (IllegalArgumentException e) {
                            KLog.logFormatted(TAG, "Illegal date format: '%c%d%c'", configChar, currentInt, currentChar);
                        }
                    }
                } else {
                    if (currentChar == 's') {
                        dft = DurationFieldType.k();
                    } else if (currentChar == 'm') {
                        dft = DurationFieldType.i();
                    } else if (currentChar == 'h') {
                        dft = DurationFieldType.g();
                    } else if (currentChar == 'd') {
                        dft = DurationFieldType.c();
                    } else if (currentChar == 'w') {
                        dft = DurationFieldType.db();
                    } else if (currentChar == 'M') {
                        dft = DurationFieldType.j();
                    } else if (currentChar == 'y') {
                        dft = DurationFieldType.fb();
                    }

                    if (dft != null) {
                        // Add and subtract share one letter table, and r only negates the amount,
                        // so r2h applies -2 through the same call as a2h.
                        int amount = configChar == 'a' ? currentInt : -currentInt;
                        try {
                            mutableDateTime.add(dft, amount);
                        } catch (IllegalArgumentException e) {
                            KLog.logFormatted(TAG, "Illegal date format: '%c%d%c'", configChar, currentInt, currentChar);
                        } catch (ArithmeticException e) {
                            KLog.logFormatted(TAG, "Arithmetic error for format: '%c%d%c'", configChar, currentInt, currentChar);
                        }
                    }
                }
                // Runs after every non-digit, non-mode character, whether or not it matched a
                // field.
                currentInt = 0;
                digits = 0;
            }
        }

        return mutableDateTime.tb();
    }
}
