/*
 * Reports battery state to expressions. evaluate reads a keyword and an optional date, picks a
 * BatterySample from the BatteryBroker (the one at that date, or else the latest), and returns a
 * level, temperature, voltage, charging or power-source value from it. The current, fast, plugged
 * and fullempty keywords ask the broker directly instead of the sample, so the date argument has
 * no effect on them. Update intervals are registered on the context before anything is read.
 */
package org.lansaza.lib.parser.functions;

import android.content.Context;
import android.os.BatteryManager;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.lansaza.engine.R;
import org.lansaza.lib.KConfig;
import org.lansaza.lib.brokers.BatteryBroker;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.parser.ExpressionContext;
import org.lansaza.lib.provider.BatterySample;
import org.lansaza.lib.utils.UnitHelper;

/**
 * Function to obtain battery information like temperature, level and status
 */
public class BatteryInfo extends DocumentedFunction {

    public BatteryInfo() {
        super("bi", R.string.function_battery, 1, 2);

        addArgument(ArgType.OPTION, "type", R.string.function_battery_arg_param, false);
        // The date is the argument that evaluate treats as optional; without it the latest sample
        // is used.
        addArgument(ArgType.DATE, "date", R.string.function_battery_arg_date, true);


        addUsageExample(String.format("$bi(%s)$%%", "level"), R.string.function_battery_example_level);
        addUsageExample(String.format("$bi(%s)$°$wi(%s)$", "temp", "tempu"), R.string.function_battery_example_temp);
        addUsageExample(String.format("$bi(%s)$", "tempc"), R.string.function_battery_example_temp_c);
        addExample("volt", R.string.function_battery_example_volt);
        addExample("source", R.string.function_battery_example_source);
        addTimeExample("plugged", R.string.function_battery_example_plugged);
        addExample("current", R.string.function_battery_example_current);
        addUsageExample(String.format("$if(bi(charging) = 0, \"unplugged\", \"plugged\")$ $tf(bi(%s))$", "plugged"), R.string.function_battery_example_pluggedt);
        addTimeExample("fullempty", R.string.function_battery_example_fullempty);
        addUsageExample(String.format("$if(bi(charging) = 0, discharged, charged)$ $tf(bi(%s))$", "fullempty"), R.string.function_battery_example_fullemptyt);
        addUsageExample(String.format("$if(bi(charging) = 0, Discharged, Full)$$if(bi(charging) = 0 | bi(level) < 100, \" in \" + tf(bi(%s) - dp()))$", "fullempty"), R.string.function_battery_example_fullemptyt2);
        addUsageExample(String.format("$bi(%s, r30m)$%%", "level"), R.string.function_battery_example_level_30m);
        addUsageExample(String.format("$bi(%s, r1h)$", "source"), R.string.function_battery_example_source_1h);
        addUsageExample(String.format("$bi(%s, r2h)$°$wi(%s)$", "temp", "tempu"), R.string.function_battery_example_temp_2h);

    }

    @Override
    public Object evaluate(Iterator<java.lang.Object> args, ExpressionContext context) throws FunctionException {
        // Interval requests are made before argument parsing, so they are registered even when
        // evaluation then fails.
        if (context.hasUpdateFlags()) {
            context.setUpdateInterval(524288L);
            context.setUpdateInterval(256L);
        }
        try {
            String param = args.next().toString().trim();
            BatteryBroker broker = (BatteryBroker) context.getKContext().getBroker(BrokerType.BATTERY);
            KConfig.getInstance(context.getContext());
            BatterySample sample = null;
            if (args.hasNext()) {
                sample = broker.getSampleAt(parseDate(args.next(), context));
                // Looking up a historical sample registers one more interval on top of those
                // above.
                if (context.hasUpdateFlags()) {
                    context.setUpdateInterval(16L);
                }
            }
            // When no date was given, or getSampleAt returned null for it, the latest sample is
            // used, so a historical query with no matching sample silently reports current values.
            if (sample == null) {
                sample = broker.getLastBatterySample();
            }
            if ("level".equalsIgnoreCase(param)) {
                // The level is passed through the sample's percentOf, so the result is a
                // percentage rather than the raw level.
                return sample.percentOf(sample.getLevel());
            } else if ("temp".equalsIgnoreCase(param)) {
                // The temp value is rounded and follows the unit setting; tempc below returns the
                // Celsius reading unrounded, whatever the setting.
                if (isMetric(context)) {
                    return Math.round(sample.getTemperature());
                } else {
                    return Math.round(UnitHelper.celsiusToFahrenheit(sample.getTemperature()));
                }
            } else if ("tempc".equalsIgnoreCase(param)) {
                return sample.getTemperature();
            } else if ("volt".equalsIgnoreCase(param)) {
                return sample.getVoltage();
            } else if ("current".equalsIgnoreCase(param)) {
                return broker.getBatteryCurrent();
            } else if ("fast".equalsIgnoreCase(param)) {
                // Only a current strictly above 1000 counts, so exactly 1000 gives "0"; like
                // charging, the answer is the string "1" or "0".
                return broker.getBatteryCurrent() > 1000 ? "1" : "0";
            } else if ("charging".equalsIgnoreCase(param)) {
                return sample.isCharging() ? "1" : "0";
            } else if ("source".equalsIgnoreCase(param)) {
                final Context ctx = context.getContext();
                // A plugged value of 0 means no external source and reports the battery string.
                // USB is returned as a literal, while the other names come from string resources,
                // and any unlisted value maps to the unknown-status string.
                switch (sample.getPlugged()) {
                    case BatteryManager.BATTERY_PLUGGED_AC:
                        return ctx.getString(R.string.battery_source_ac);
                    case BatteryManager.BATTERY_PLUGGED_USB:
                        return "USB";
                    case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                        return ctx.getString(R.string.battery_source_wireless);
                    case 0:
                        return ctx.getString(R.string.battery_source_battery);
                    default:
                        return ctx.getString(R.string.battery_status_unknown);
                }
            } else if ("plugged".equalsIgnoreCase(param)) {
                // plugged and fullempty pass the context's own date-time in milliseconds, not the
                // sample's, and return the broker's times; the usage examples above format them
                // with tf().
                return broker.getOldestStateTime(context.getKContext().getDateTime().getMillis());
            } else if ("fullempty".equalsIgnoreCase(param)) {
                return broker.getEstimatedEventTime(context.getKContext().getDateTime().getMillis());
            } else {
                throw new FunctionException("Invalid battery parameter: " + param);
            }
        } catch (NoSuchElementException e) {
            throw new FunctionException("Invalid number of arguments");
        }
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_battery_charging_60;
    }
}
