/*
 * Implements the "bi" expression function, which reads battery data from the battery broker and
 * returns the single field chosen by a keyword. The constructor registers the function's argument
 * descriptions and examples with the DocumentedFunction base. evaluate reads the keyword first. If
 * a date argument follows, it uses the broker's sample at that time; otherwise it uses the latest
 * sample. It then dispatches on the keyword, ignoring case. The current, fast, plugged and
 * fullempty keywords query the broker directly rather than the chosen sample.
 */
package org.lansaza.lib.parser.functions;

import android.content.Context;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.lansaza.lib.AppSettings;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.brokers.BatteryBroker;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.parser.ExpressionContext;
import org.lansaza.lib.provider.BatterySample;
import org.lansaza.lib.utils.UnitHelper;

import resources.R;

public class BatteryFunction extends DocumentedFunction {
    /**
     * Keywords are matched case-insensitively against the trimmed first argument in evaluate, and
     * are reused to build the example expressions below.
     */
    private final static String LEVEL_KEY = "level";
    private final static String TEMP_KEY = "temp";
    private final static String TEMP_C_KEY = "tempc";
    private final static String VOLT_KEY = "volt";
    private final static String PLUGGED_KEY = "plugged";
    private final static String SOURCE_KEY = "source";
    private final static String FULL_EMPTY_KEY = "fullempty";
    private final static String CURRENT_KEY = "current";
    private final static String CHARGING_KEY = "charging";
    private final static String FAST_KEY = "fast";


    public BatteryFunction() {
        super("bi", R.string.function_battery_title, R.string.function_battery_desc, 1, 2);
        // The keyword is declared required and the date optional, which matches evaluate reading a
        // second argument only when one is present.
        addArgument(ArgType.OPTION, "type", R.string.function_battery_arg_param, false);
        addArgument(ArgType.DATE, "date", R.string.function_battery_arg_date, true);


        addExample(String.format("$bi(%s)$%%", LEVEL_KEY), R.string.function_battery_example_level);
        addExample(String.format("$bi(%s)$°$wi(%s)$", TEMP_KEY, "tempu"), R.string.function_battery_example_temp);
        addExample(String.format("$bi(%s)$", TEMP_C_KEY), R.string.function_battery_example_temp_c);
        addFunctionExample(VOLT_KEY, R.string.function_battery_example_volt);
        addFunctionExample(CHARGING_KEY, R.string.function_battery_example_charging);
        addFunctionExample(FAST_KEY, R.string.function_battery_example_fast);
        addFunctionExample(SOURCE_KEY, R.string.function_battery_example_source);
        addFunctionExample(PLUGGED_KEY, R.string.function_battery_example_plugged);
        addFunctionExample(CURRENT_KEY, R.string.function_battery_example_current);
        addExample(String.format("$if(bi(charging) = 0, \"unplugged\", \"plugged\")$ $tf(bi(%s))$", PLUGGED_KEY), R.string.function_battery_example_pluggedt);
        addFunctionExample(FULL_EMPTY_KEY, R.string.function_battery_example_fullempty);
        addExample(String.format("$if(bi(charging) = 0, discharged, charged)$ $tf(bi(%s))$", FULL_EMPTY_KEY), R.string.function_battery_example_fullemptyt);
        addExample(String.format("$if(bi(charging) = 0, Discharged, Full)$$if(bi(charging) = 0 | bi(level) < 100, \" in \" + tf(bi(%s) - dp()))$", FULL_EMPTY_KEY), R.string.function_battery_example_fullemptyt2);


        addExample(String.format("$bi(%s, r30m)$%%", LEVEL_KEY), R.string.function_battery_example_level_30m);
        addExample(String.format("$bi(%s, r1h)$", SOURCE_KEY), R.string.function_battery_example_source_1h);
        addExample(String.format("$bi(%s, r2h)$°$wi(%s)$", TEMP_KEY, "tempu"), R.string.function_battery_example_temp_2h);

    }


    @Override
    public Object evaluate(Iterator<Object> it, ExpressionContext ctx)
            throws FunctionException {
        // The flags are set only when the context collects them, marking this expression as
        // dependent on visibility, battery data and per-minute ticks.
        if (ctx.hasFlags()) {
            ctx.setFlagBits(ContentFlags.FLAG_VISIBILITY);
            ctx.setFlagBits(ContentFlags.FLAG_BATTERY);
            ctx.setFlagBits(ContentFlags.FLAG_TICK_MINUTE);
        }
        try {
            // A call with no arguments makes it.next() throw NoSuchElementException, which the
            // catch at the end turns into a FunctionException.
            String parameter = it.next().toString().trim();
            BatteryBroker broker = (BatteryBroker) ctx.getKContext().getBroker(BrokerType.BATTERY);
            AppSettings.getInstance(ctx.getAppContext());

            BatterySample batteryStatus = null;
            if (it.hasNext()) {
                // The date is converted by toDateTime, so relative forms such as "r30m" in the
                // examples select a past sample.
                batteryStatus = broker.getSampleAt(toDateTime(it.next(), ctx));
                if (ctx.hasFlags()) {
                    ctx.setFlagBits(ContentFlags.FLAG_TICK_MINUTE);
                }
            }

            // This covers both a call without a date and a getSampleAt that returned null; the
            // branches below use batteryStatus without a further null check.
            if (batteryStatus == null) {
                batteryStatus = broker.getLastSample();
            }

            if (LEVEL_KEY.equalsIgnoreCase(parameter)) {
                return batteryStatus.formatLevel(batteryStatus.getLevel());

            } else if (TEMP_KEY.equalsIgnoreCase(parameter)) {
                // temp is rounded to whole degrees in the unit chosen by isMetric, while tempc
                // returns the raw Celsius value unrounded. For example, 31.6 gives 32 metric, or
                // 88.88 Fahrenheit rounded to 89.
                if (isMetric(ctx)) {
                    return Math.round(batteryStatus.getTemperature());
                } else {
                    return Math.round(UnitHelper.celsiusToFahrenheit(batteryStatus.getTemperature()));
                }
            } else if (TEMP_C_KEY.equalsIgnoreCase(parameter)) {
                return batteryStatus.getTemperature();

            } else if (VOLT_KEY.equalsIgnoreCase(parameter)) {
                return batteryStatus.getVoltage();

            } else if (CURRENT_KEY.equalsIgnoreCase(parameter)) {
                // current and fast read the broker's live current, so a date argument has no
                // effect on them.
                return broker.getBatteryCurrent();

            } else if (FAST_KEY.equalsIgnoreCase(parameter)) {
                // fast is "1" only when the current is strictly above 1000; exactly 1000 gives
                // "0".
                return broker.getBatteryCurrent() > 1000 ? "1" : "0";

            } else if (CHARGING_KEY.equalsIgnoreCase(parameter)) {
                // Booleans come back as the strings "1" and "0", which lets the examples test them
                // with bi(charging) = 0.
                return batteryStatus.isCharging() ? "1" : "0";

            } else if (SOURCE_KEY.equalsIgnoreCase(parameter)) {
                Context context = ctx.getAppContext();
                // The codes are the single-value plug sources: 0 battery, 1 AC, 2 USB, 4 wireless
                // and 8 dock. Any other value, including a combination such as 3, falls through to
                // the unknown text.
                switch (batteryStatus.getPlugged()) {
                    case 0:
                        return context.getString(R.string.battery_source_battery);
                    case 1:
                        return context.getString(R.string.battery_source_ac);
                    case 2:
                        return "USB";
                    case 4:
                        return context.getString(R.string.battery_source_wireless);
                    case 8:
                        return "DOCK";
                }
                return context.getString(R.string.battery_status_unknown);

            } else if (PLUGGED_KEY.equalsIgnoreCase(parameter)) {
                // plugged and fullempty are computed by the broker in the zone of the context's
                // current time, independent of the selected sample.
                return broker.getOldestSampleTime(ctx.getKContext().getTime().getZone());

            } else if (FULL_EMPTY_KEY.equalsIgnoreCase(parameter)) {
                return broker.estimateChargeTime(ctx.getKContext().getTime().getZone());

            } else {
                // An unrecognised keyword is reported as an error rather than returning an empty
                // string.
                throw new FunctionException("Invalid battery parameter: " + parameter);
            }
        } catch (NoSuchElementException e) {
            throw new FunctionException("Invalid number of arguments");
        }
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_function_bi;
    }

}
