/*
 * Fetches current weather for a latitude and longitude from weather.gov in three requests. A
 * points lookup gives the grid name and two follow-up URLs. The forecast endpoint supplies the
 * first period's icon, text, temperature and wind, and the grid-data endpoint supplies humidity.
 * Grid data is regrouped into a map from each validity interval to an object holding every
 * property valid then, so a value for a given hour is found by interval lookup. After a successful
 * points lookup, every failure becomes a WeatherException and an analytics event records success
 * or failure.
 */
package org.lansaza.lib.weather

import android.content.Context
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import org.joda.time.DateTime
import org.joda.time.DurationFieldType
import org.joda.time.Interval
import org.lansaza.api.weather.model.WeatherCode
import org.lansaza.api.weather.model.WeatherInstant
import org.lansaza.api.weather.model.WeatherRequest
import org.lansaza.api.weather.model.WeatherResponse
import org.lansaza.config.WeatherPrefs
import org.lansaza.http.ApiClient
import org.lansaza.lib.AppLogger
import org.lansaza.lib.analytics.AnalyticsEventBuilder
import org.lansaza.lib.extensions.compassToDegrees
import org.lansaza.lib.extensions.fahrenheitToCelsiusFloat
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.extensions.mphToMs
import org.lansaza.lib.remoteconfig.ConfigCache
import org.lansaza.lib.serialization.getElement
import org.lansaza.lib.serialization.getObjectProperty
import java.util.Locale

/**
 * [WeatherProvider] implementation powered by [weather.gov]( http://api.weather.gov/ ),
 * weather forecast for US only.
 */
internal class WeatherProviderWeatherGov : WeatherProvider {

    /**
     * Looks up a grid property at the current time shifted by offset hours. The first interval
     * whose span contains that moment is used. Null comes back when no interval covers it or that
     * interval lacks the key.
     */
    private fun findValueAt(
        intervals: HashMap<Interval, JsonObject>,
        key: String,
        offset: Int
    ): JsonElement? {
        val at = DateTime().withFieldAdded(DurationFieldType.hours(), offset)
        val interval = intervals.keys.firstOrNull {
            it.contains(at)
        } ?: return null
        return intervals[interval]?.getElement(key)
    }

    /**
     * Builds the instant from the first forecast period only. The temperature is treated as
     * Fahrenheit and converted, and humidity falls back to 0 when no grid interval covers the
     * present hour.
     */
    private fun buildCurrentInstant(
        foreJsonObject: JsonObject,
        gridJson: HashMap<Interval, JsonObject>
    ): WeatherInstant {
        val periods: JsonArray =
            foreJsonObject.getAsJsonObject("properties").getAsJsonArray("periods")
        // first() throws on an empty periods array; getWeather catches that and reports it as a
        // WeatherException.
        val today: JsonObject = periods.first().asJsonObject
        return WeatherInstant().apply {
            code = today["icon"].asString.toWeatherCode()
            condition = today["shortForecast"].asString
            temperature = fahrenheitToCelsiusFloat(today["temperature"].asFloat)
            windDeg = today["windDirection"].asString.compassToDegrees()
            windSpeed = today["windSpeed"].asString.parseWindSpeed()
            humidity = findValueAt(gridJson, "relativeHumidity", 0)?.asInt ?: 0
        }
    }

    /**
     * Turns the grid layout, property to list of {validTime, value}, into interval to {property:
     * value}. Only properties that are objects with a "values" member are kept, and a missing
     * "properties" gives an empty map. For example, two properties sharing one validTime end up as
     * two keys in one JsonObject.
     */
    private fun parseGridData(gridJsonObject: JsonObject): HashMap<Interval, JsonObject> {
        val result: HashMap<Interval, JsonObject> = HashMap()
        val data = gridJsonObject.getObjectProperty("properties")
            ?.entrySet()
            ?.filter { it.value is JsonObject && (it.value as JsonObject).has("values") }
            ?: return result


        data.forEach { vElement ->
            val elements: List<JsonObject> = vElement.value.asJsonObject["values"].asJsonArray.map {
                it.asJsonObject
            }.filter { it.has("validTime") }

            elements.forEach { element ->
                val validTime: Interval =
                    Interval.parse(element["validTime"].asString)
                // getOrPut merges properties whose intervals are equal into one object; intervals
                // that differ at all stay separate entries.
                val intervalJson: JsonObject = result.getOrPut(validTime) { JsonObject() }
                intervalJson.add(vElement.key, element["value"])
            }
        }
        return result
    }

    private fun String.toWeatherCode(): WeatherCode {
        // The regex keeps the text after the last slash, up to the first "?" or ",". For example,
        // ".../day/tsra_hi,40?size=medium" becomes "tsra_hi" and ".../night/few?size=small"
        // becomes "few"; unknown codes map to NOT_AVAILABLE.
        return when (replace(".*/([^?,]*).*".toRegex(), "$1")) {
            "skc" -> WeatherCode.FAIR
            "few" -> WeatherCode.PARTLY_CLOUDY
            "sct" -> WeatherCode.PARTLY_CLOUDY
            "bkn" -> WeatherCode.MOSTLY_CLOUDY
            "ovc" -> WeatherCode.CLOUDY
            "wind_skc" -> WeatherCode.WINDY
            "wind_few" -> WeatherCode.PARTLY_CLOUDY
            "wind_sct" -> WeatherCode.PARTLY_CLOUDY
            "wind_bkn" -> WeatherCode.MOSTLY_CLOUDY
            "wind_ovc" -> WeatherCode.CLOUDY
            "snow" -> WeatherCode.SNOW
            "rain_snow" -> WeatherCode.MIXED_RAIN_SNOW
            "rain_sleet" -> WeatherCode.SLEET
            "snow_sleet" -> WeatherCode.MIXED_SNOW_SLEET
            "fzra" -> WeatherCode.FREEZING_DRIZZLE
            "rain_fzra" -> WeatherCode.FREEZING_RAIN
            "snow_fzra" -> WeatherCode.SNOW_FLURRIES
            "sleet" -> WeatherCode.SLEET
            "rain" -> WeatherCode.DRIZZLE
            "rain_showers" -> WeatherCode.SHOWERS
            "rain_showers_hi" -> WeatherCode.HEAVY_SHOWERS
            "tsra" -> WeatherCode.THUNDERSTORMS
            "tsra_sct" -> WeatherCode.THUNDERSTORMS
            "tsra_hi" -> WeatherCode.THUNDERSTORMS
            "tornado" -> WeatherCode.TORNADO
            "hurricane" -> WeatherCode.HURRICANE
            "tropical_storm" -> WeatherCode.TROPICAL_STORM
            "dust" -> WeatherCode.DUST
            "smoke" -> WeatherCode.SMOKY
            "haze" -> WeatherCode.HAZE
            "hot" -> WeatherCode.FAIR
            "cold" -> WeatherCode.FAIR
            "blizzard" -> WeatherCode.HEAVY_SNOW
            "fog" -> WeatherCode.FOGGY
            else -> WeatherCode.NOT_AVAILABLE
        }
    }

    /**
     * For example, "10 to 15 mph" yields 15, which is then converted from mph to metres per
     * second.
     */
    private fun String.parseWindSpeed(): Float {
        return try {
            // Only the last numeric space-separated token is read and taken as mph. If there is no
            // such token, a warning is logged and the speed is 0.
            mphToMs(split(" ").last { it.toDoubleOrNull() != null }.toDouble()).toFloat()
        } catch (e: Exception) {
            AppLogger.warn(this@WeatherProviderWeatherGov.getTypeName(), "Cannot parse wind speed: $this")
            0f
        }
    }

    /**
     * {@inheritDoc }
     */
    @Throws(WeatherException::class)
    override fun getWeather(
        context: Context,
        apiKeysProvider: ConfigCache,
        request: WeatherRequest
    ): WeatherResponse {
        val analytics = AnalyticsEventBuilder(context, "provider_update")
            .setGroupId("app")
            .setItemId("WeatherGov")
            .setLocation(request.latitude, request.longitude)

        // Coordinates are formatted to two decimals with Locale.US so the separator is a dot, and
        // the configured base URL replaces the default host prefix in the template.
        val pointsUrl = String.format(
            Locale.US,
            WGOV_URI_POINTS.replace(BASE_URL, WeatherPrefs.Statics.get(context).weatherGovUrl),
            request.latitude,
            request.longitude
        )
        val pointsApi = ApiClient.createFromUrl(context, pointsUrl)
        val pointsJson = pointsApi.parseJson()

        // A missing response or one without "properties" is treated as a point outside coverage;
        // this is thrown before the try, so no analytics event is logged for it.
        if (pointsJson == null || !pointsJson.has("properties")) {
            throw WeatherException("Weather location not found, Weather.GOV supports U.S. only")
        }

        try {
            val prop: JsonObject = pointsJson.getAsJsonObject("properties")
            // The location name takes the form gridId/gridX,gridY.
            val name = "${prop["gridId"].asString}/${prop["gridX"].asInt},${prop["gridY"].asInt}"
            val forecastUrl: String = prop["forecast"].asString
            val gridDataUrl: String = prop["forecastGridData"].asString
            val forecastApi = ApiClient.createFromUrl(context, forecastUrl)
            // The !! operator turns an unparsed response into a NullPointerException, which the
            // catch below reports as a WeatherException.
            val forecastJson: JsonObject = forecastApi.parseJson()!!

            val gridApi = ApiClient.createFromUrl(context, gridDataUrl)
            val gridJson: JsonObject = gridApi.parseJson()!!
            val weatherInstant = buildCurrentInstant(forecastJson, parseGridData(gridJson))

            analytics.setTransactionSuccess(true).logEvent()
            return WeatherResponse.Builder(weatherInstant).setLocationName(name).build()
        } catch (e: Exception) {
            analytics.setTransactionSuccess(false).logEvent()
            throw WeatherException("Unable to download weather data: " + e.localizedMessage)
        }
    }

    companion object {

        private const val BASE_URL = "https://api.weather.gov"
        /**
         * The two placeholders take latitude first, then longitude.
         */
        private const val WGOV_URI_POINTS = "$BASE_URL/points/%.2f,%.2f"
    }
}
