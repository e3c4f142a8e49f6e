/*
 * Implements the wi expression function, which returns a value of the current weather at the
 * location. evaluate reads one parameter name and fetches the WeatherInstant from the location's
 * weather data. It answers temp and tempc itself and passes every other name, with the instant, to
 * the inherited getWeatherParam. Only a missing argument is translated into a FunctionException.
 */
package org.lansaza.lib.parser.functions;

import b.h.c.d.a_2;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.lansaza.api.weather.model.WeatherCode;
import org.lansaza.api.weather.model.WeatherIcon;
import org.lansaza.api.weather.model.WeatherInstant;
import org.lansaza.engine.R;
import org.lansaza.lib.KConfig;
import org.lansaza.lib.parser.ExpressionContext;
import org.lansaza.lib.utils.UnitHelper;
import org.lansaza.lib.weather.WeatherData;

public class WeatherInstantInfo extends WeatherConditionInfo
{

    /**
     * Declares the single option argument, registers the examples and ends with the inherited
     * addExamples().
     */
    public WeatherInstantInfo()
    {
        super("wi", R.string.function_weather, 1);
        addArg(ArgType.OPTION, "type", R.string.function_weather_arg_param, false);

        // Several templates call wi twice, once for the value and again with tempu for the text
        // after the degree sign.
        addExample(String.format("$wi(%s)$°$wi(%s)$", "temp", "tempu"), R.string.function_weather_example_temp);
        addExample(String.format("$wi(%s)$°$wi(%s)$", "flik", "tempu"), R.string.function_weather_example_flik);
        addExample(String.format("$wi(%s)$°$wi(%s)$", "dpoint", "tempu"), R.string.function_weather_example_dpoint);
        addExample(String.format("$wi(%s)$°$wi(%s)$", "fpoint", "tempu"), R.string.function_weather_example_fpoint);
        // cond is registered through addParamExample with just the name rather than a full
        // template.
        addParamExample("cond", R.string.function_weather_example_cond);
        addEnumExample(String.format("$wi(%s)$", "icon"), R.string.function_weather_example_icon, EnumSet.allOf(WeatherIcon.class));
        addEnumExample(String.format("$wi(%s)$", "code"), R.string.function_weather_example_code, EnumSet.allOf(WeatherCode.class));
        addExample(String.format("$wi(%s)$$li(spdu)$", "wspeed"), R.string.function_weather_example_wspeed);
        addExample(String.format("$wi(%s)$mps", "wspeedm"), R.string.function_weather_example_wspeedm);
        addExample(String.format("$wi(%s)$$tc(utf, b0)$$wi(%s)$", "wchill", "tempu"), R.string.function_weather_example_wchill);

        addExample(String.format("$wi(%s)$", "wdir"), R.string.function_weather_example_wdeg);
        addExample(String.format("$wi(%s)$mbar", "press"), R.string.function_weather_example_press);
        addExample(String.format("$wi(%s)$%%", "hum"), R.string.function_weather_example_hum);
        addExample(String.format("$wi(%s)$%%", "clouds"), R.string.function_weather_example_clouds);
        addExample(String.format("$wi(%s)$%%", "uvindex"), R.string.function_weather_example_uvindex);
        addExample(String.format("$wi(%s)$°C", "tempc"), R.string.function_weather_example_tempc);

        addExamples();
    }

    @Override
    public Object evaluate(Iterator<Object> params, ExpressionContext ctx) throws FunctionException
    {
        // Applied only when the context has update flags; wf sets the same interval with flag 16
        // instead of 8.
        if (ctx.hasUpdateFlags())
        {
            ctx.setUpdateInterval(128L);
            ctx.setFeatureFlag(8);
        }

        try {
            String cmd = getStringArgument(params);
            WeatherData weatherData = ctx.getKContext().getLocation().getWeatherData();
            // The instant is fetched before the name is checked, so every branch below reads the
            // same object.
            WeatherInstant weatherInst = weatherData.getInstant();
            KConfig.getInstance(ctx.getContext());

            if ("temp".equalsIgnoreCase(cmd)) {
                // Metric keeps the stored value, otherwise UnitHelper.toImperial converts it;
                // either way Math.round yields an int.
                if (isMetric(ctx)) {
                    return Math.round(weatherInst.getTemp());
                } else {
                    return  Math.round(UnitHelper.toImperial(weatherInst.getTemp()));
                }
            } else if ("tempc".equalsIgnoreCase(cmd)) {
                // Rounds the stored value without consulting isMetric.
                return Math.round(weatherInst.getTemp());
            }

            // All other names, tempu among them, are passed on with the instant.
            return getWeatherParam(ctx.getKContext(), weatherData, weatherInst, cmd);

        } catch (NoSuchElementException e) {
            // Only a missing argument is converted here; unlike wf, no other exception type is
            // caught.
            throw new FunctionException("Invalid number of arguments");
        }
    }

    @Override
    public a_2 getIcon() {
        return CommunityMaterial.a_2.cmd_weather_sunny;
    }
}
