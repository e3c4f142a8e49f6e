package org.lansaza.lib.parser.functions

import b.h.c.d.IIcon
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import k.c.a.DateTime
import org.lansaza.engine.R
import org.lansaza.lib.aqi.AqLevel
import org.lansaza.lib.parser.ExpressionContext
import java.util.EnumSet

/**
 * `$aq(type)$`
 *
 * Returns air quality information for the current location.
 */

class AirQualityInfo() : DocumentedFunction("aq", R.string.function_airquality, 1) {

    init {
        addArgument(ArgType.OPTION, "type", R.string.function_weather_arg_param, false)
        addExample("index", R.string.function_airquality_example_index)
        addExample("label", R.string.function_airquality_example_label)
        addEnumExample("\$aq(level)\$", R.string.function_airquality_example_level, EnumSet.allOf(AqLevel::class.java))
        addExample("no2", R.string.function_airquality_example_no2)
        addExample("pm10", R.string.function_airquality_example_pm10)
        addExample("pm25", R.string.function_airquality_example_pm25)
        addExample("station", R.string.function_airquality_example_station)
        addExample("source", R.string.function_airquality_example_source)
        addDateExample("updated", R.string.function_airquality_example_updated)
        addDateExample("collected", R.string.function_airquality_example_collected)
    }

    override val icon: IIcon
        get() = CommunityMaterial.Icon.cmd_air_conditioner

    @Throws(FunctionException::class)
    override fun evaluate(arguments: Iterator<*>, c: ExpressionContext): Any {
        // Register the update and feature flags this function depends on
        if (c.hasUpdateFlags()) {
            c.updateInterval = 1073741824L
            c.setFeatureFlag(131072)
        }

        try {
            val key = parseACIIArgument(arguments)
            val data = c.kContext.getLocation().getAqData()
            val instant = data?.instant
            return when (key) {
                "index" -> instant?.index ?: 0
                "label" -> (instant?.level ?: AqLevel.NA).getLabel(c.appContext)
                "level" -> instant?.level ?: AqLevel.NA
                "no2" -> instant?.no2 ?: 0
                "pm10" -> instant?.pm10 ?: 0
                "pm25" -> instant?.pm25 ?: 0
                "station" -> data?.station ?: ""
                "source" -> data?.source ?: ""
                "updated" -> data?.updated(c.kContext.dateTime.zone) ?: DateTime(0L)
                "collected" -> data?.collected(c.kContext.dateTime.zone)
                    ?: (data?.updated(c.kContext.dateTime.zone)
                        ?: DateTime(0L))
                else -> throw FunctionException("Invalid argument")
            }
        } catch (ex: NoSuchElementException) {
            throw FunctionException("Invalid number of arguments")
        }
    }
}
