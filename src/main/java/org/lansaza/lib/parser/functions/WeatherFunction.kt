package org.lansaza.lib.parser.functions

import org.lansaza.api.weather.model.WeatherCondition
import org.lansaza.config.LocaleSettings
import org.lansaza.config.WeatherSettings
import org.lansaza.lib.KContext
import org.lansaza.lib.utils.UnitHelper
import org.lansaza.lib.weather.WeatherData
import res.R
import java.util.Locale

/**
 * A base weather function
 */
abstract class WeatherFunction : DocumentedFunction {

    constructor(name: String, labelResId: Int, descriptionResId: Int, minArgs: Int) : super(
        name,
        labelResId,
        descriptionResId,
        minArgs
    )

    constructor(name: String, labelResId: Int, descriptionResId: Int, minArgs: Int, maxArgs: Int) : super(
        name,
        labelResId,
        descriptionResId,
        minArgs,
        maxArgs
    )

    /**
     * Registers examples for the provider-level keys shared by every weather function. Subclasses
     * call this, since these keys are private to this class.
     */
    protected fun registerExamples() {
        addFunctionExample(KEY_PROVIDER, R.string.function_weather_example_provider)
        // The "updated" key yields a time value, so it gets a time example instead of a plain one.
        addTimeExample(KEY_UPDATED, R.string.function_weather_example_lu)
        addFunctionExample(
            KEY_LID,
            R.string.function_weather_example_lid
        )
        addFunctionExample(
            KEY_PROVIDER_DAYS,
            R.string.function_weather_example_provider_days
        )
        addFunctionExample(
            KEY_PRAIN,
            R.string.function_weather_example_provider_rain
        )
        addFunctionExample(
            KEY_PRAIN_CHANCE,
            R.string.function_weather_example_provider_rainc
        )
        addFunctionExample(
            KEY_PROVIDER_HOURS,
            R.string.function_weather_example_provider_hours
        )
        addFunctionExample(
            KEY_PROVIDER_HSTEP,
            R.string.function_weather_example_provider_hstep
        )
    }

    /**
     * Maps a parameter name to a value from the provider data, the given condition or the weather
     * settings. Throws FunctionException for any name not matched below.
     */
    @Throws(FunctionException::class)
    protected fun getWeatherValue(
        context: KContext,
        wd: WeatherData,
        cond: WeatherCondition,
        type: String
    ): Any {
        val appContext = context.context
        // Settings are read on every call, so a change of units or weather settings applies at the
        // next evaluation.
        val localeSettings = LocaleSettings.get(appContext)
        val weatherPrefs = WeatherSettings.get(appContext)

        // Matching ignores case, and Locale.ROOT keeps it independent of the device language, so
        // "TEMPU" matches "tempu". Every key constant is lowercase for this reason.
        return when (type.lowercase(Locale.ROOT)) {
            KEY_TEMP_UNIT -> localeSettings.getTemperatureUnit()
            KEY_PROVIDER -> wd.getProvider()
            KEY_UPDATED -> {
                wd.getUpdateTime(context.time.zone)
            }
            KEY_CODE -> cond.code.toString()
            KEY_ICON -> cond.code.getIcon().toString()
            KEY_CONDITION -> cond.condition

            KEY_HUMIDITY -> cond.humidity

            // Returned exactly as the condition stores it, with no conversion or rounding.
            KEY_WIND_SPEED_METRIC -> cond.windSpeed
            // The unit follows the locale setting, and the converted speed is rounded to a whole
            // number.
            KEY_WIND_SPEED -> if (localeSettings.isMetric()) {
                Math.round(UnitHelper.msToKmh(cond.windSpeed))
            } else {
                Math.round(UnitHelper.msToMph(cond.windSpeed))
            }

            KEY_WIND_DIR -> cond.getWindDirection()
            KEY_PRESSURE -> cond.pressure
            KEY_CLOUDS -> cond.clouds
            KEY_UV_INDEX -> cond.uvIndex
            // A missing location id becomes an empty string, never null.
            KEY_LID -> wd.getLocationId() ?: ""
            KEY_PROVIDER_DAYS -> wd.getForecastDays()
            KEY_PROVIDER_HOURS -> wd.getForecastHours()
            KEY_PROVIDER_HSTEP -> weatherPrefs.hourlyStep
            // These flags are returned as the strings "1" or "0", not as booleans.
            KEY_PRAIN_CHANCE -> if (weatherPrefs.isRainExpected) "1" else "0"
            KEY_PRAIN -> if (weatherPrefs.isPrecipitationExpected) "1" else "0"
            // The stored value is in Celsius and is converted only for non-metric locales, then
            // rounded. For example, 21.4 gives 21 in metric and 70.52°F, rounded to 71, otherwise.
            KEY_FEELS_LIKE -> {
                val feelsLike = cond.apparentTemperature
                Math.round(if (localeSettings.isMetric()) feelsLike else UnitHelper.celsiusToFahrenheit(feelsLike))
            }

            KEY_DEW_POINT -> {
                val dewPoint = cond.dewPoint
                Math.round(if (localeSettings.isMetric()) dewPoint else UnitHelper.celsiusToFahrenheit(dewPoint))
            }

            KEY_FROST_POINT -> {
                val frostPoint = cond.getFrostPoint()
                Math.round(if (localeSettings.isMetric()) frostPoint else UnitHelper.celsiusToFahrenheit(frostPoint))
            }

            KEY_WIND_CHILL -> {
                val windChill = cond.getWindChill()
                Math.round(if (localeSettings.isMetric()) windChill else UnitHelper.celsiusToFahrenheit(windChill))
            }


            else -> throw FunctionException("Invalid weather parameter: $type")
        }
    }

    companion object {
        protected const val KEY_TEMP_UNIT = "tempu"
        protected const val KEY_TEMP_CELSIUS = "tempc"
        protected const val KEY_TEMP = "temp"
        protected const val KEY_HUMIDITY = "hum"
        protected const val KEY_WIND_SPEED_METRIC = "wspeedm"
        protected const val KEY_WIND_SPEED = "wspeed"
        protected const val KEY_WIND_DIR = "wdir"
        protected const val KEY_PRESSURE = "press"
        protected const val KEY_CODE = "code"
        protected const val KEY_ICON = "icon"
        protected const val KEY_UV_INDEX = "uvindex"
        protected const val KEY_CONDITION = "cond"
        protected const val KEY_CLOUDS = "clouds"
        protected const val KEY_FEELS_LIKE = "flik"
        protected const val KEY_DEW_POINT = "dpoint"
        protected const val KEY_FROST_POINT = "fpoint"
        protected const val KEY_WIND_CHILL = "wchill"
        protected const val KEY_LID = "lid"

        /**
         * Private keys can only be resolved here. The protected ones above are also visible to
         * subclasses.
         */
        private const val KEY_UPDATED = "updated"

        private const val KEY_PROVIDER = "provider"
        private const val KEY_PROVIDER_DAYS = "pdays"
        private const val KEY_PROVIDER_HOURS = "phours"
        private const val KEY_PROVIDER_HSTEP = "phstep"

        private const val KEY_PRAIN = "prain"
        private const val KEY_PRAIN_CHANCE = "prainc"
    }


}
