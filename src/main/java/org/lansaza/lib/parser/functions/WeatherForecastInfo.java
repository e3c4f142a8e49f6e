/*
 * Implements the wf expression function, which reads a forecast value for the current location.
 * evaluate takes a parameter name, a day index and an optional hour offset. With an offset it uses
 * the hourly entry at day * 24 + hours; with no offset, or when that entry is null, it uses the
 * daily entry for the day. Temperatures, rain values and start and end times are answered here,
 * and every other name goes with the chosen entry to the inherited getWeatherParam.
 */
package org.lansaza.lib.parser.functions;

import b.h.c.d.a_2;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

import k.c.a.b_2;
import k.c.a.g_2;

import org.lansaza.api.weather.model.WeatherCode;
import org.lansaza.api.weather.model.WeatherCondition;
import org.lansaza.api.weather.model.WeatherDailyForecast;
import org.lansaza.api.weather.model.WeatherHourlyForecast;
import org.lansaza.api.weather.model.WeatherIcon;
import org.lansaza.api.weather.model.WeatherRainInfo;
import org.lansaza.engine.R;
import org.lansaza.lib.KConfig;
import org.lansaza.lib.location.LocationData;
import org.lansaza.lib.parser.ExpressionContext;
import org.lansaza.lib.utils.UnitHelper;
import org.lansaza.lib.weather.WeatherData;

public class WeatherForecastInfo extends WeatherConditionInfo
{
    /**
     * Declares the arguments in call order (parameter name, day index, hour offset), then
     * registers examples, each paired with a description resource.
     */
    public WeatherForecastInfo()
    {
        super("wf", R.string.function_forecast, 2, 3);
        addArg(ArgType.OPTION, "type", R.string.function_weather_arg_param, false);
        addArg(ArgType.NUMBER, "day", R.string.function_forecast_arg_index, false);
        // Only this argument passes true, and evaluate reads it only when params still has an
        // element.
        addArg(ArgType.NUMBER, "hours", R.string.function_forecast_arg_hours, true);

        // String.format fills in the names, giving $wf(min, 0)$°$wi(tempu)$; the daily examples
        // pass two arguments and the hourly ones below pass three.
        addExample(String.format("$wf(%s, 0)$°$wi(%s)$", "min", "tempu"), R.string.function_forecast_example_temp_min);
        addExample(String.format("$wf(%s, 0)$°$wi(%s)$", "max", "tempu"), R.string.function_forecast_example_temp_max);
        addExample(String.format("$wf(%s, 0)$", "cond"), R.string.function_forecast_example_cond);
        addEnumExample(String.format("$wf(%s, 0)$", "icon"), R.string.function_forecast_example_icon, EnumSet.allOf(WeatherIcon.class));
        addEnumExample(String.format("$wf(%s, 0)$", "code"), R.string.function_forecast_example_code, EnumSet.allOf(WeatherCode.class));
        addExample(String.format("$wf(%s, 0)$%%", "rainc"), R.string.function_forecast_example_chance);
        addExample(String.format("$wf(%s, 0)$mm", "rain"), R.string.function_forecast_example_rain);

        addExample(String.format("$wf(%s, 0, 0)$°$wi(%s)$", "temp", "tempu"), R.string.function_forecast_hourly_example_temp);
        addExample(String.format("$wf(%s, 0, 3)$", "cond"), R.string.function_forecast_hourly_example_cond);
        // Passes the start and end results of hourly entry 4 of day 0 to df with the pattern
        // hh:mma.
        addExample(String.format("$df(\"hh:mma\", wf(%s, 0, 4))$ - $df(\"hh:mma\", wf(%s, 0, 4))$", "start", "end"),
                R.string.function_forecast_hourly_example_valid);
        addExample(String.format("$wf(%s, 0, 12)$%%", "rainc"), R.string.function_forecast_hourly_example_chance);
        addExample(String.format("$wf(%s, 0)$$tc(utf, b0)$$wi(%s)$", "wchill", "tempu"), R.string.function_weather_example_wchill);


        addExample(String.format("$wf(%s, 0)$$li(spdu)$", "wspeed"), R.string.function_weather_example_wspeed);
        addExample(String.format("$wf(%s, 0)$mps", "wspeedm"), R.string.function_weather_example_wspeedm);
        addExample(String.format("$wf(%s, 0)$", "wdir"), R.string.function_weather_example_wdeg);
        addExample(String.format("$wf(%s, 0)$%%", "hum"), R.string.function_weather_example_hum);
        addExample(String.format("$wf(%s, 0)$%%", "clouds"), R.string.function_weather_example_clouds);
        addExample(String.format("$wf(%s, 0)$mbar", "press"), R.string.function_weather_example_press);

        addExample(String.format("$wf(%s, 0)$°C", "minc"), R.string.function_forecast_example_temp_min);
        addExample(String.format("$wf(%s, 0)$°C", "maxc"), R.string.function_forecast_example_temp_max);
    }

    @Override
    public Object evaluate(Iterator<Object> params, ExpressionContext ctx) throws FunctionException
    {
        // Applied only when the context has update flags; wi sets the same interval with flag 8
        // instead of 16.
        if (ctx.hasUpdateFlags())
        {
            ctx.setUpdateInterval(128L);
            ctx.setFeatureFlag(16);
        }

        try {
            String cmd = getStringArgument(params);
            int day = getIntArgument(params);
            // -1 marks an absent hour offset and sends the lookup straight to the daily forecast.
            int hours = params.hasNext() ? getIntArgument(params) : -1;
            KConfig.getInstance(ctx.getContext());
            LocationData loc = ctx.getKContext().getLocation();
            WeatherData weatherData = loc.getWeatherData();

            WeatherCondition cond = null;
            WeatherRainInfo rainInfo = null;
            // Hourly entries are indexed from the start of the forecast, 24 per day
            if (hours >= 0) {
                // Day 1 with hours 3 gives index 27; offsets above 23 reach into later days, so
                // day 0 with hours 30 lands on index 30, the same entry as day 1 with hours 6.
                WeatherHourlyForecast hourlyForecast = weatherData.getHourlyForecast((day * 24) + hours);
                cond = hourlyForecast;
                rainInfo = hourlyForecast;
            }
            // Reached with no offset or with a null hourly entry; either way the daily entry is
            // used, and start and end then take their daily branch.
            if (cond == null) {
                WeatherDailyForecast dailyForecast = weatherData.getDailyForecast(day);
                cond = dailyForecast;
                rainInfo = dailyForecast;
            }

            if ("max".equalsIgnoreCase(cmd))
            {
                // A daily entry has separate extremes, but an hourly entry has one temperature,
                // which max and min both return.
                float temp = cond instanceof WeatherDailyForecast ? ((WeatherDailyForecast) cond).getMaxTemp() : cond.getTemp();
                // Metric keeps the stored value, otherwise UnitHelper.toImperial converts it;
                // Math.round of a float yields an int.
                return Math.round(isMetric(ctx) ? temp : UnitHelper.toImperial(temp));
            }
            if ("min".equalsIgnoreCase(cmd)) {
                float temp = cond instanceof WeatherDailyForecast ? ((WeatherDailyForecast) cond).getMinTemp() : cond.getTemp();
                return Math.round(isMetric(ctx) ? temp : UnitHelper.toImperial(temp));
            }
            if ("temp".equalsIgnoreCase(cmd)) {
                float temp = cond.getTemp();
                return Math.round(isMetric(ctx) ? temp : UnitHelper.toImperial(temp));
            }
            // Rain values come from the chosen entry, unrounded and unconverted.
            if ("rainc".equalsIgnoreCase(cmd)) {
                return rainInfo.getRainChance();
            }
            if ("rain".equalsIgnoreCase(cmd)) {
                return rainInfo.getRainAmount();
            }
            // tempc, maxc and minc skip isMetric and round the stored value whatever the unit
            // setting.
            if ("tempc".equalsIgnoreCase(cmd)) {
                return Math.round(cond.getTemp());
            }
            if ("maxc".equalsIgnoreCase(cmd)) {
                return Math.round(cond instanceof WeatherDailyForecast ? ((WeatherDailyForecast) cond).getMaxTemp() : cond.getTemp());
            }
            if ("minc".equalsIgnoreCase(cmd)) {
                return Math.round(cond instanceof WeatherDailyForecast ? ((WeatherDailyForecast) cond).getMinTemp() : cond.getTemp());
            }
            if ("start".equalsIgnoreCase(cmd)) {
                // An hourly entry's start time goes through b_2 and the location's time zone. A
                // daily entry starts from loc.getDateTime() with the day index and differs from
                // end only by passing 0 and 0 instead of 23 and 59 to j and l.
                return cond instanceof WeatherHourlyForecast ? new b_2(((WeatherHourlyForecast)cond).getStartTime(), g_2.a).a(loc.getTimeZone()) : loc.getDateTime().d(day).k(0).n(0).j(0).l(0);
            }
            if ("end".equalsIgnoreCase(cmd)) {
                return cond instanceof WeatherHourlyForecast ? new b_2(((WeatherHourlyForecast)cond).getEndTime(), g_2.a).a(loc.getTimeZone()) : loc.getDateTime().d(day).k(0).n(0).j(23).l(59);
            }

            // Any other name, including cond, icon and code from the examples, is passed on here
            // unchanged.
            return getWeatherParam(ctx.getKContext(), weatherData, cond, cmd);

        } catch (NoSuchElementException e) {
            // Each catch swaps the exception for a FunctionException with a fixed message and no
            // cause; types not listed here propagate unchanged.
            throw new FunctionException("Invalid number of arguments");
        } catch (NumberFormatException nfe) {
            throw new FunctionException("Invalid index");
        } catch (ArrayIndexOutOfBoundsException ie) {
            throw new FunctionException("Forecast not available");
        } catch (ClassCastException ie) {
            throw new FunctionException("Invalid type or index");
        }

    }

    @Override
    public a_2 getIcon() {
        return CommunityMaterial.a_2.cmd_umbrella;
    }
}
