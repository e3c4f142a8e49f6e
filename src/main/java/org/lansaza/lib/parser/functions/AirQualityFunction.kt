/*
 * Provides the aq expression function, which returns one field of the current location's
 * air-quality data, chosen by a single key argument. Each evaluation first registers a
 * coarse-location requirement. When the context tracks flags, it also marks the result as
 * depending on air quality. It then reads the data from the context's location and maps the key to
 * an index, level, label, pollutant value, station, source or timestamp. Missing data falls back
 * to zero, AqLevel.NA or a DateTime at epoch zero.
 */
package org.lansaza.lib.parser.functions

import android.content.Context
import org.joda.time.DateTime
import org.lansaza.config.BuildEnv
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.aqi.AqLevel
import org.lansaza.lib.parser.ExpressionContext
import org.lansaza.lib.preset.validation.RequirementReason
import org.lansaza.lib.preset.validation.ValidationRequirementSet
import resources.R
import java.util.EnumSet

class AirQualityFunction : DocumentedFunction(
        "aq",
        R.string.function_airquality_title,
        R.string.function_airquality_desc,
        1) {

    /**
     * Registers the single option argument and the documented examples; the level example offers
     * every AqLevel value as its options.
     */
    init {
        addArgument(ArgType.OPTION, "type", R.string.function_weather_arg_param, false)
        addFunctionExample(INDEX_KEY, R.string.function_airquality_example_index)
        addFunctionExample(LABEL_KEY, R.string.function_airquality_example_label)
        addExampleWithOptions("\$aq(level)\$",
                R.string.function_airquality_example_level, EnumSet.allOf(AqLevel::class.java))
        addFunctionExample(NO2_KEY, R.string.function_airquality_example_no2)
        addFunctionExample(PM10_KEY, R.string.function_airquality_example_pm10)
        addFunctionExample(PM25_KEY, R.string.function_airquality_example_pm25)
        addFunctionExample(STATION_KEY, R.string.function_airquality_example_station)
        addFunctionExample(SOURCE_KEY, R.string.function_airquality_example_source)
        addTimeFormatExample(UPDATED_KEY, R.string.function_airquality_example_updated)
        addTimeFormatExample(COLLECTED_KEY, R.string.function_airquality_example_collected)
    }

    /**
     * Returns the set produced by adding a coarse-location requirement, tagged with this
     * function's name and using the build's location requirement mode.
     */
    private fun addRequirement(function: AirQualityFunction, context: Context, current: ValidationRequirementSet): ValidationRequirementSet {
        return current.withCoarseLocation(RequirementReason.functionUsage(function.name), BuildEnv.locationRequirementMode())
    }

    @Throws(DocumentedFunction.FunctionException::class)
    override fun evaluate(arguments: Iterator<Any>, c: ExpressionContext): Any {
        // The requirement is declared on every call, before flags and arguments are handled, so it
        // is applied even when evaluation later throws.
        c.applyRequirements { context, current -> addRequirement(this, context, current) }
        // Mark the flags this expression depends on
        if (c.hasFlags()) {
            c.setFlagBits(ContentFlags.FLAG_AIR_QUALITY)
            c.notifyListener(131072)
        }
        try {
            // The when below uses exact equality, so a key such as "PM25" matches no branch and
            // ends at the Invalid argument throw.
            val key = this.nextText(arguments);
            val data = c.kContext.getLocation().getAirQuality()
            val instant = data?.getInstant()
            when(key) {
                INDEX_KEY -> return instant?.getIndex() ?: 0
                LABEL_KEY -> return (instant?.getLevel() ?: AqLevel.NA).label(c.appContext)
                LEVEL_KEY -> return instant?.getLevel() ?: AqLevel.NA
                NO2_KEY -> return instant?.getNo2() ?: 0
                PM10_KEY -> return instant?.getPm10() ?: 0
                PM25_KEY -> return instant?.getPm25() ?: 0
                STATION_KEY -> return data?.getStation() ?: ""
                SOURCE_KEY -> return data?.getSource() ?: ""
                // Times are converted to the expression context's time zone; with no data the
                // result is DateTime(0L), the epoch.
                UPDATED_KEY -> return data?.getUpdateTime(c.kContext.time.zone) ?: DateTime(0L)
                // Falls back first to the update time and then to the epoch; for example, data
                // with only an update time returns that update time.
                COLLECTED_KEY ->
                    return data?.getCollectTime(c.kContext.time.zone)
                            ?: data?.getUpdateTime(c.kContext.time.zone) ?: DateTime(0L)
            }
        } catch (e: NoSuchElementException) {
            throw DocumentedFunction.FunctionException("Invalid number of arguments")
        }
        // Reached only when the key matched no branch, since every branch returns.
        throw DocumentedFunction.FunctionException("Invalid argument")
    }

    override fun getIcon(): Int = R.drawable.ic_function_aq

    companion object {
        private const val INDEX_KEY = "index"
        private const val LEVEL_KEY = "level"
        private const val LABEL_KEY = "label"
        private const val NO2_KEY = "no2"
        private const val PM10_KEY = "pm10"
        private const val PM25_KEY = "pm25"
        private const val SOURCE_KEY = "source"
        private const val STATION_KEY = "station"
        private const val UPDATED_KEY = "updated"
        private const val COLLECTED_KEY = "collected"
    }
}
