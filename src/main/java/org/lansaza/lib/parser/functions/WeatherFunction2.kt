/*
 * Implements the wi expression function, which returns one current-weather value chosen by a
 * single parameter name. evaluate records a coarse-location requirement and the weather content
 * flag before anything else. It then reads the parameter and gets weather data from the context's
 * location. temp and tempc are computed here, and every other parameter is passed to
 * getWeatherValue from WeatherFunction. If there is no current weather data, it throws a
 * FunctionException.
 */
package org.lansaza.lib.parser.functions

import app.resources.R
import org.lansaza.api.weather.model.WeatherCode
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.weather.WeatherIcon
import org.lansaza.config.BuildEnv
import org.lansaza.lib.parser.ExpressionContext
import org.lansaza.lib.parser.functions.DocumentedFunction.ArgType.OPTION
import org.lansaza.lib.preset.validation.RequirementReason
import org.lansaza.lib.utils.UnitHelper
import java.util.EnumSet
import java.util.Locale

/**
 * The 1 matches the single type argument registered below.
 */
class WeatherFunction2 : WeatherFunction(FUNCTION_NAME, R.string.function_weather_title, R.string.function_weather_desc, 1) {

    init {
        addArgument(OPTION, "type", R.string.function_weather_arg_param, false)

        addExample("\$wi(temp)\$°\$wi(tempu)\$", R.string.function_weather_example_temp)
        addExample("\$wi(flik)\$°\$wi(tempu)\$", R.string.function_weather_example_flik)
        addExample("\$wi(dpoint)\$°\$wi(tempu)\$", R.string.function_weather_example_dpoint)
        addExample("\$wi(fpoint)\$°\$wi(tempu)\$", R.string.function_weather_example_fpoint)
        addFunctionExample("cond", R.string.function_weather_example_cond)
        // These two examples pass every constant of their enum as the selectable options.
        addExampleWithOptions("\$wi(icon)\$", R.string.function_weather_example_icon, EnumSet.allOf(WeatherIcon::class.java))
        addExampleWithOptions("\$wi(code)\$", R.string.function_weather_example_code, EnumSet.allOf(WeatherCode::class.java))
        addExample("\$wi(wspeed)\$\$li(spdu)\$", R.string.function_weather_example_wspeed)
        addExample("\$wi(wspeedm)\$mps", R.string.function_weather_example_wspeedm)
        addExample("\$wi(wchill)\$\$tc(utf, b0)\$\$wi(tempu)\$", R.string.function_weather_example_wchill)
        addExample("\$wi(wdir)\$", R.string.function_weather_example_wdeg)
        addExample("\$wi(press)\$mbar", R.string.function_weather_example_press)
        addExample("\$wi(hum)\$%%", R.string.function_weather_example_hum)
        addExample("\$wi(clouds)\$%%", R.string.function_weather_example_clouds)
        addExample("\$wi(uvindex)\$", R.string.function_weather_example_uvindex)
        addExample("\$wi(tempc)\$°C", R.string.function_weather_example_tempc)

        registerExamples()
    }

    override fun getIcon(): Int =
        R.drawable.ic_function_wi

    @Throws(FunctionException::class)
    override fun evaluate(args: Iterator<Any>, c: ExpressionContext): Any {
        // The requirement is recorded before the argument is read, so it applies even when the
        // call has no argument.
        c.applyRequirements { context, set -> set.withCoarseLocation(RequirementReason.functionUsage(name), BuildEnv.weatherLocationRequirement()) }

        if (c.hasFlags()) {
            c.setFlagBits(ContentFlags.FLAG_WEATHER)
            c.notifyListener(8)
        }

        try {
            val type = nextText(args)
            val weatherData = c.kContext.location.getWeather()
            // This FunctionException is not caught by the NoSuchElementException handler below, so
            // its message reaches the caller unchanged.
            val current = weatherData.current ?: throw FunctionException("Weather data not available")
            // Only the lowercased copy is used for the two checks here. getWeatherValue receives
            // the original type text.
            val param = type.lowercase(Locale.ROOT)

            if (param == "temp") {
                // The metric setting picks the unit, and Math.round returns a Long. For example,
                // 21.6 °C gives 22 in metric mode, and otherwise it is converted to Fahrenheit
                // before rounding.
                return if (c.config.isMetric()) Math.round(current.temperature.toDouble()) else Math.round(UnitHelper.celsiusToFahrenheit(current.temperature.toDouble()))
            }

            if (param == "tempc") {
                // tempc ignores the metric setting and always returns rounded Celsius.
                return Math.round(current.temperature.toDouble())
            }

            return getWeatherValue(c.kContext, weatherData, current, type)
        } catch (e: NoSuchElementException) {
            throw FunctionException("Invalid number of arguments")
        }

    }

    companion object {
        private val FUNCTION_NAME = "wi"
    }

}
