/*
 * Picks either an hourly or a daily forecast entry from the location's weather and extracts one
 * value from it, such as a temperature, rain figures or a validity interval. Before reading
 * arguments, it records a coarse-location requirement and, when flags are tracked, sets the
 * weather flag and notifies the listener. A day index selects the daily entry, and an optional
 * hour turns the lookup into an hourly index of day times 24 plus hour, falling back to the daily
 * entry when that returns null. Keys not handled here are passed to getWeatherValue, and parsing
 * or lookup failures become FunctionException messages.
 */
package org.lansaza.lib.parser.functions

import java.util.EnumSet
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.lansaza.api.weather.model.WeatherCode
import org.lansaza.api.weather.model.WeatherCondition
import org.lansaza.api.weather.model.WeatherDailyForecast
import org.lansaza.api.weather.model.WeatherHourlyForecast
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.weather.WeatherIcon
import org.lansaza.api.weather.model.WeatherRainInfo
import org.lansaza.config.BuildEnv
import org.lansaza.lib.parser.ExpressionContext
import org.lansaza.lib.preset.validation.RequirementReason
import org.lansaza.lib.utils.UnitHelper
import resources.R

/**
 * Registered as "wf" with a type option, a day index and an optional hour, as declared in the init
 * block.
 */
class WeatherForecastFunction :
    WeatherFunction(
        "wf",
        R.string.function_forecast_title,
        R.string.function_forecast_desc,
        2,
        3,
    ) {
    init {
        addArgument(
            ArgType.OPTION,
            "type",
            R.string.function_weather_arg_param,
            false,
        )
        addArgument(
            ArgType.NUMBER,
            "day",
            R.string.function_forecast_arg_index,
            false,
        )
        // The third argument is optional; when it is absent, evaluate uses -1 and reads the daily
        // forecast.
        addArgument(
            ArgType.NUMBER,
            "hours",
            R.string.function_forecast_arg_hours,
            true,
        )

        // Daily
        addExample("\$wf(min, 0)\$°\$wi(tempu)\$", R.string.function_forecast_example_temp_min)
        addExample("\$wf(max, 0)\$°\$wi(tempu)\$", R.string.function_forecast_example_temp_max)
        addExample("\$wf(cond, 0)\$", R.string.function_forecast_example_cond)
        // EnumSet.allOf attaches every WeatherIcon and WeatherCode constant as options, so new
        // enum constants show up here without editing this list.
        addExampleWithOptions("\$wf(icon, 0)\$", R.string.function_forecast_example_icon, EnumSet.allOf<WeatherIcon>(WeatherIcon::class.java))
        addExampleWithOptions("\$wf(code, 0)\$", R.string.function_forecast_example_code, EnumSet.allOf<WeatherCode>(WeatherCode::class.java))
        addExample("\$wf(rainc, 0)\$%%", R.string.function_forecast_example_chance)
        addExample("\$wf(rain, 0)\$mm", R.string.function_forecast_example_rain)

        // Hourly
        addExample("\$wf(temp, 0, 0)\$°\$wi(tempu)\$", R.string.function_forecast_hourly_example_temp)
        addExample("\$wf(cond, 0, 3)\$", R.string.function_forecast_hourly_example_cond)
        // Start and end of the hourly entry at hour 4 of day 0 are each passed to df with a time
        // format string.
        addExample("\$df(\\\"hh:mma\\\", wf(start, 0, 4))\$ - \$df(\\\"hh:mma\\\", wf(end, 0, 4))\$", R.string.function_forecast_hourly_example_valid)
        addExample("\$wf(rainc, 0, 12)\$%%", R.string.function_forecast_hourly_example_chance)
        
        // Daily weather details
        addExample("\$wf(wchill, 0)\$\$tc(utf, b0)\$\$wi(tempu)\$", R.string.function_weather_example_wchill)
        addExample("\$wf(wspeed, 0)\$\$li(spdu)\$", R.string.function_weather_example_wspeed)
        addExample("\$wf(wspeedm, 0)\$mps", R.string.function_weather_example_wspeedm)
        addExample("\$wf(wdir, 0)\$", R.string.function_weather_example_wdeg)
        addExample("\$wf(hum, 0)\$%%", R.string.function_weather_example_hum)
        addExample("\$wf(clouds, 0)\$%%", R.string.function_weather_example_clouds)
        addExample("\$wf(press, 0)\$mbar", R.string.function_weather_example_press)

        // Always in Celsius
        addExample("\$wf(minc, 0)\$°C", R.string.function_forecast_example_temp_min)
        addExample("\$wf(maxc, 0)\$°C", R.string.function_forecast_example_temp_max)
    }

    @Throws(FunctionException::class)
    override fun evaluate(arguments: Iterator<Any>, exp: ExpressionContext): Any {
        // Declare the weather requirement of this function for preset validation
        exp.applyRequirements { _, current ->
            current.withCoarseLocation(RequirementReason.functionUsage(name), BuildEnv.requirementLevel())
        }
        if (exp.hasFlags()) {
            exp.setFlagBits(ContentFlags.FLAG_WEATHER)
            exp.notifyListener(16)
        }
        try {
            // Arguments are read in declaration order, type then day.
            val paramType = nextText(arguments)
            val daysFromToday = nextInt(arguments)
            // The hour is read only if the iterator still has an element; otherwise -1 marks it as
            // absent.
            val hour = if (arguments.hasNext()) nextInt(arguments) else -1
            val location = exp.kContext.location
            val weather = location.weather
            var weatherCondition: WeatherCondition? = null
            var rainInfo: WeatherRainInfo? = null

            // The hourly index counts from the start of day 0, so day 1 and hour 3 give entry 27.
            // Any negative hour, whether absent or passed explicitly, skips this branch.
            if (hour >= 0) {
                weatherCondition = weather.getHourlyForecast(daysFromToday * 24 + hour)
                // The cast happens before the key is inspected. A condition that is not a
                // WeatherRainInfo therefore fails with ClassCastException, reported as "Invalid
                // type or index", even for temperature keys, while a null result casts to null.
                rainInfo = weatherCondition as WeatherRainInfo?
            }

            // The fallback applies only when the hourly lookup returns null; an exception from
            // that lookup leaves through the catch clauses instead of trying the daily entry.
            if (weatherCondition == null) {
                weatherCondition = weather.getForecast(daysFromToday)
                rainInfo = weatherCondition as WeatherRainInfo?
            }

            // Keys are matched in lower case, but the else branch passes the original paramType,
            // so getWeatherValue receives the caller's casing.
            when (paramType.lowercase()) {
                // The Celsius keys ignore isMetric. For an entry that is not a
                // WeatherDailyForecast, its single temperature stands in for the minimum.
                MIN_CELSIUS_KEY -> return Math.round((if (weatherCondition is WeatherDailyForecast)
                    weatherCondition.minTemperature
                else
                    weatherCondition.temperature).toDouble())

                MAX_CELSIUS_KEY -> return Math.round((if (weatherCondition is WeatherDailyForecast)
                    weatherCondition.maxTemperature
                else
                    weatherCondition.temperature).toDouble())

                "tempc" -> return Math.round(weatherCondition.temperature.toDouble())

                // When isMetric(exp) is false, the Celsius value is converted to Fahrenheit
                // before rounding.
                MIN_KEY -> return Math.round(if (isMetric(exp))
                    if (weatherCondition is WeatherDailyForecast)
                        weatherCondition.minTemperature.toDouble()
                    else
                        weatherCondition.temperature.toDouble()
                else
                    UnitHelper.celsiusToFahrenheit(if (weatherCondition is WeatherDailyForecast)
                        weatherCondition.minTemperature.toDouble()
                    else
                        weatherCondition.temperature.toDouble()))

                // Mirrors the min branch using maxTemperature, converting to Fahrenheit before
                // rounding when isMetric is false.
                MAX_KEY -> return Math.round(if (isMetric(exp))
                    if (weatherCondition is WeatherDailyForecast)
                        weatherCondition.maxTemperature.toDouble()
                    else
                        weatherCondition.temperature.toDouble()
                else
                    UnitHelper.celsiusToFahrenheit(if (weatherCondition is WeatherDailyForecast)
                        weatherCondition.maxTemperature.toDouble()
                    else
                        weatherCondition.temperature.toDouble()))

                "temp" -> return Math.round(if (isMetric(exp))
                    weatherCondition.temperature.toDouble()
                else
                    UnitHelper.celsiusToFahrenheit(weatherCondition.temperature.toDouble()))

                // rainInfo is the same object as weatherCondition, seen through the
                // WeatherRainInfo type.
                RAIN_CHANCE_KEY -> return rainInfo!!.rainChance
                RAIN_KEY -> return rainInfo!!.rain

                // For an hourly entry, the start time is read in UTC and shifted to the location's
                // time zone. For a daily entry, it is midnight of the selected day in the zone of
                // location.dateTime.
                START_KEY -> return if (weatherCondition is WeatherHourlyForecast) {
                    DateTime(weatherCondition.startTime, DateTimeZone.UTC).withZone(location.timeZone)
                } else {
                    // The day is added first and the time fields are zeroed afterwards. For
                    // example, 14:37:12.500 with daysFromToday 1 becomes 00:00:00.000 of the next
                    // day.
                    location.dateTime
                        .plusDays(daysFromToday)
                        .withMillisOfSecond(0)
                        .withSecondOfMinute(0)
                        .withHourOfDay(0)
                        .withMinuteOfHour(0)
                }

                END_KEY -> return if (weatherCondition is WeatherHourlyForecast) {
                    DateTime(weatherCondition.endTime, DateTimeZone.UTC).withZone(location.timeZone)
                } else {
                    // The daily end is 23:59:00.000 of the selected day, one minute before
                    // midnight rather than its final millisecond.
                    location.dateTime
                        .plusDays(daysFromToday)
                        .withMillisOfSecond(0)
                        .withSecondOfMinute(0)
                        .withHourOfDay(23)
                        .withMinuteOfHour(59)
                }

                else -> return getWeatherValue(exp.kContext, weather, weatherCondition!!, paramType)
            }
        } catch (nse: NoSuchElementException) {
            // Only these four exception types are translated; any other exception propagates
            // unchanged.
            throw FunctionException("Invalid number of arguments")
        } catch (nfe: NumberFormatException) {
            // The day and hour are the only numeric arguments read here, so a
            // NumberFormatException is reported as an invalid index.
            throw FunctionException("Invalid index")
        } catch (e: ArrayIndexOutOfBoundsException) {
            // An out-of-range array access during evaluation is reported as an unavailable
            // forecast rather than as an argument error.
            throw FunctionException("Forecast not available")
        } catch (e: ClassCastException) {
            // Covers the WeatherRainInfo casts made right after each forecast lookup.
            throw FunctionException("Invalid type or index")
        }

    }

    override fun getIcon(): Int {
        return R.drawable.ic_function_wf
    }

    /**
     * These keys are compared against the lowercased option, so each must be written in lower case
     * to ever match.
     */
    companion object {
        private val MIN_KEY = "min"
        private val MAX_KEY = "max"
        private val MIN_CELSIUS_KEY = "minc"
        private val MAX_CELSIUS_KEY = "maxc"
        private val RAIN_CHANCE_KEY = "rainc"
        private val RAIN_KEY = "rain"
        private val START_KEY = "start"
        private val END_KEY = "end"
    }
}
