/*
 * Exposes the current weather as the expression function wi, whose single option string picks one
 * value. evaluate reads the option, then takes the location's KWeather and its WeatherCurrent. It
 * answers temperature, heat index, unit letter, update time, provider, wind chill and location id
 * itself. Any other option falls through to parseCondition, which serves values every
 * WeatherCondition has and throws for unknown names. When KConfig is not metric, Celsius
 * temperatures are converted to Fahrenheit and wind speeds from metres per second before numeric
 * results are truncated to int.
 */
package org.lansaza.lib.parser.functions;

import com.atermenji.android.iconicdroid.icon.AndroidIcons;
import com.atermenji.android.iconicdroid.icon.Icon;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.lansaza.engine.R;
import org.lansaza.lib.KConfig;
import org.lansaza.lib.KLog;
import org.lansaza.lib.parser.ExpressionContext;
import org.lansaza.lib.utils.UnitHelper;
import org.lansaza.lib.weather.KWeather;
import org.lansaza.lib.weather.WeatherCode;
import org.lansaza.lib.weather.WeatherCondition;
import org.lansaza.lib.weather.WeatherCurrent;
import org.lansaza.lib.weather.WeatherIcon;

/**
 * Provide access to weather values as parameters.
 */
public class WeatherInfo extends DocumentedFunction {
    /**
     * Option names are compared case-insensitively, so TEMPU selects the same branch as tempu.
     */
    protected static final String PARAM_TEMP_UNIT = "tempu";
    protected static final String PARAM_CONDITION = "cond";
    protected static final String PARAM_WSPEED = "wspeed";
    protected static final String PARAM_WSPEEDM = "wspeedm";
    protected static final String PARAM_WDIR = "wdir";
    protected static final String PARAM_WCHILL = "wchill";
    protected static final String PARAM_PRESSURE = "press";
    protected static final String PARAM_HUMIDITY = "hum";
    protected static final String PARAM_ICON = "icon";
    protected static final String PARAM_CODE = "code";
    protected static final String PARAM_LID = "lid";
    private static final String LOG_TAG = KLog.makeLogTag(WeatherInfo.class);

    public WeatherInfo() {
        super("wi", R.string.function_weather, 1);

        // The type argument is the option string that evaluate reads; each example below pairs a
        // usage, such as the truncated temperature followed by a degree sign and the unit letter,
        // with its description string.
        addArgument(ArgType.OPTION, "type", R.string.function_weather_arg_param, false);

        addFullExample(String.format("$wi(%s)$°$wi(%s)$", "temp", PARAM_TEMP_UNIT), R.string.function_weather_example_temp);
        addFullExample(String.format("$wi(%s)$°$wi(%s)$", "flik", PARAM_TEMP_UNIT), R.string.function_weather_example_flik);
        addShortExample(PARAM_CONDITION, R.string.function_weather_example_cond);
        addDateExample("updated", R.string.function_weather_example_lu);
        addShortExample("provider", R.string.function_weather_example_provider);
        addFullExampleWithEnum(String.format("$wi(%s)$", PARAM_ICON), R.string.function_weather_example_icon,
                EnumSet.allOf(WeatherIcon.class));
        addFullExampleWithEnum(String.format("$wi(%s)$", PARAM_CODE), R.string.function_weather_example_code,
                EnumSet.allOf(WeatherCode.class));
        addFullExample(String.format("$wi(%s)$$li(spdu)$", PARAM_WSPEED), R.string.function_weather_example_wspeed);
        addFullExample(String.format("$wi(%s)$mps", PARAM_WSPEEDM), R.string.function_weather_example_wspeedm);
        addFullExample(String.format("$wi(%s)$$tc(utf, b0)$$wi(%s)$", PARAM_WCHILL, PARAM_TEMP_UNIT), R.string.function_weather_example_wchill);
        addFullExample(String.format("$wi(%s)$", PARAM_WDIR), R.string.function_weather_example_wdeg);
        addFullExample(String.format("$wi(%s)$mbar", PARAM_PRESSURE), R.string.function_weather_example_press);
        addFullExample(String.format("$wi(%s)$%%", PARAM_HUMIDITY), R.string.function_weather_example_hum);
        addFullExample(String.format("$wi(%s)$", PARAM_LID), R.string.function_weather_example_lid);
    }

    @Override
    public Object evaluate(Iterator<Object> params, ExpressionContext context) throws
            FunctionException {
        // The update and feature flags are recorded only when the context collects flags, and this
        // happens before the argument is read.
        if (context.hasFlags()) {
            context.addUpdateFlag(128);
            context.addFeatureFlag(8);
        }

        // The whole block sits inside the NoSuchElementException catch, so that exception from any
        // call here, not only from a missing argument, is reported as a wrong argument count.
        try {
            String option = parseACIIArgument(params);

            KWeather weather = context.getKContext().getLocation().getKWeather();
            WeatherCurrent current = weather.getCurrent();
            KConfig config = KConfig.getInstance(context.getAppContext());
            Object finalResult;

            // The int cast truncates toward zero: 21.7 gives 21 and -3.6 gives -3. In imperial
            // mode the conversion runs first, so a converted 71.06 gives 71.
            if ("temp".equalsIgnoreCase(option)) {
                if (config.isMetric()) {
                    finalResult = (int) current.getTemperature();
                } else {
                    finalResult = (int) UnitHelper.celsiusToFahrenheit(current.getTemperature());
                }
            } else if ("flik".equalsIgnoreCase(option)) {
                if (config.isMetric()) {
                    finalResult = (int) current.getHeatIndex();
                } else {
                    finalResult = (int) UnitHelper.celsiusToFahrenheit(current.getHeatIndex());
                }
            } else if (PARAM_TEMP_UNIT.equalsIgnoreCase(option)) {
                // Only the letter is returned; the examples add the degree sign themselves.
                finalResult = (config.isMetric() ? "C" : "F");
            } else if ("updated".equalsIgnoreCase(option)) {
                // The stored UTC epoch millis are shifted into the zone of the context's date and
                // time.
                finalResult = weather.getLastUpdate(context.getKContext().getDateTime().getZone());
            } else if ("provider".equalsIgnoreCase(option)) {
                finalResult = weather.getLastUpdateProvider(context.getAppContext());
            } else if (PARAM_WCHILL.equalsIgnoreCase(option)) {
                if (config.isMetric()) {
                    finalResult = (int) current.getWindChill();
                } else {
                    finalResult = (int) UnitHelper.celsiusToFahrenheit(current.getWindChill());
                }
            } else if (PARAM_LID.equalsIgnoreCase(option)) {
                // Gives the stored location id, which is an empty string until a provider or
                // parcel supplies one.
                finalResult = weather.getLocationId();
            } else {
                // The remaining options need only WeatherCondition data, so they share
                // parseCondition.
                finalResult = parseCondition(this, config, current, option);
            }
            return finalResult;

        } catch (NoSuchElementException ex) {
            throw new FunctionException("Invalid number of arguments");
        }
    }

    /**
     * The branches are tried in order and the first case-insensitive match wins; a name that
     * matches none raises FunctionException with the name in the message.
     */
    public static Object parseCondition(DocumentedFunction object,
                                        KConfig config, WeatherCondition current, String option) throws
            FunctionException {
        if (PARAM_CONDITION.equalsIgnoreCase(option)) {
            return current.getCondition();
        } else if (PARAM_ICON.equalsIgnoreCase(option)) {
            // Both icon and code return the toString text of the enum value rather than the object
            // itself.
            return current.getCode().getIcon().toString();
        } else if (PARAM_CODE.equalsIgnoreCase(option)) {
            return current.getCode().toString();
        } else if (PARAM_WSPEED.equalsIgnoreCase(option)) {
            // The unit of wspeed depends on the config because it is converted from metres per
            // second and truncated; wspeedm returns the raw float in metres per second.
            if (config.isMetric()) {
                return (int) UnitHelper.mpsToKmh(current.getWindSpeed());
            } else {
                return (int) UnitHelper.mpsToMph(current.getWindSpeed());
            }
        } else if (PARAM_WSPEEDM.equalsIgnoreCase(option)) {
            return current.getWindSpeed();
        } else if (PARAM_WDIR.equalsIgnoreCase(option)) {
            return current.getWindDeg();
        } else if (PARAM_PRESSURE.equalsIgnoreCase(option)) {
            return current.getPressure();
        } else if (PARAM_HUMIDITY.equalsIgnoreCase(option)) {
            return current.getHumidity();
        } else {
            throw new FunctionException("Invalid weather parameter: " + option);
        }
    }

    @Override
    public Icon getIcon() {
        // Always returns the sun icon, whatever the current conditions are.
        return AndroidIcons.SUN;
    }
}
