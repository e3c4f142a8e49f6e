/*
 * Downloads a MET Norway location forecast for the request's position and turns its timeseries
 * into one WeatherResponse. The first entry gives the current conditions, the first 48 entries the
 * hourly forecasts, and entries grouped by local day up to nine daily forecasts. getWeather
 * fetches and checks the JSON, then the companion's parsers read each entry through details,
 * nextPeriod and symbol, which all expect the same data layout. Each outcome logs one analytics
 * event marked success or failure, and each failure surfaces as WeatherException.
 */
package org.lansaza.lib.weather

import android.content.Context
import android.text.format.DateUtils
import com.google.gson.JsonObject
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.lansaza.api.weather.model.WeatherCode
import org.lansaza.api.weather.model.WeatherDailyForecast
import org.lansaza.api.weather.model.WeatherHourlyForecast
import org.lansaza.api.weather.model.WeatherInstant
import org.lansaza.api.weather.model.WeatherRequest
import org.lansaza.api.weather.model.WeatherResponse
import org.lansaza.config.WeatherPrefs
import org.lansaza.http.ApiClient
import org.lansaza.lib.AppLogger
import org.lansaza.lib.analytics.AnalyticsEventBuilder
import org.lansaza.lib.remoteconfig.ConfigCache

/**
 * yr.no (MET Norway locationforecast) implementation: hourly steps for about two days, then six
 * hour steps. Needs no key, only a user agent.
 */
class WeatherProviderYRNO : WeatherProvider {

    @Throws(WeatherException::class)
    override fun getWeather(context: Context, apiKeysProvider: ConfigCache, request: WeatherRequest): WeatherResponse {
        // Built before the download so the failure and success paths log the same event with their
        // outcome.
        val analytics = AnalyticsEventBuilder(context, "provider_update")
            .setGroupId("app")
            .setItemId("YRNO")
        // Locale.US keeps a dot as the decimal separator in every locale; 59.91386, 10.75221 gives
        // lat=59.9139&lon=10.7522. The default host is then swapped for the configured one.
        val url = String.format(Locale.US, URL_FORECAST, request.latitude, request.longitude)
            .replace(BASE_URL, WeatherPrefs.Statics.get(context).yrnoUrl)
        // Any download or parse error is logged and turned into null, so it ends at the
        // empty-series check below.
        val json = try {
            ApiClient.createFromUrl(context, url) {
                useUserAgent = true
                minFreshMinutes = 15
            }.parseJson()
        } catch (e: Exception) {
            AppLogger.warnWithException(TAG, "Failed to download weather", e)
            null
        }
        // A missing properties object, a missing timeseries array and an empty array all fail
        // here, because getAsJsonObject and getAsJsonArray return null for an absent key.
        val series = json?.getAsJsonObject("properties")?.getAsJsonArray("timeseries")
        if (series == null || series.size() == 0) {
            analytics.setTransactionSuccess(false).logEvent()
            throw WeatherException("Unable to download weather data")
        }
        try {
            val entries = series.map { it.asJsonObject }
            // take returns every entry when fewer than HOURLY_COUNT exist, so a short series gives
            // a shorter hourly array.
            val hourly = entries.take(HOURLY_COUNT).map { parseHourly(it) }
            // The first entry is the current conditions and exists thanks to the size check above;
            // the response expires 30 minutes after it is built.
            val response = WeatherResponse.Builder(parseInstant(entries[0]))
                .setDailyForecasts(parseDaily(entries))
                .setHourlyForecasts(hourly.toTypedArray())
                .setSuccess(true)
                .setExpiresAt(System.currentTimeMillis() + DateUtils.MINUTE_IN_MILLIS * 30)
                .build()
            analytics.setTransactionSuccess(true).logEvent()
            return response
        } catch (e: Exception) {
            analytics.setTransactionSuccess(false).logEvent()
            throw WeatherException(e)
        }
    }

    companion object {
        private val TAG = AppLogger.tagFor(WeatherProviderYRNO::class.java)
        /**
         * The built URL has this prefix replaced by WeatherPrefs' yrnoUrl, so it marks what to
         * replace.
         */
        private const val BASE_URL = "https://api.met.no/weatherapi"
        private const val URL_FORECAST = "$BASE_URL/locationforecast/2.0/compact?lat=%.4f&lon=%.4f"
        private const val HOURLY_COUNT = 48
        private const val DAILY_COUNT = 9

        /**
         * No null checks: an entry lacking data, instant or details throws, and getWeather turns
         * that into a WeatherException.
         */
        private fun details(entry: JsonObject): JsonObject =
            entry.getAsJsonObject("data").getAsJsonObject("instant").getAsJsonObject("details")

        /**
         * An absent key and a JSON null both read as 0f, so a missing value such as the UV index
         * shows as 0 instead of failing the parse.
         */
        private fun num(details: JsonObject, key: String): Float =
            details.get(key)?.takeIf { !it.isJsonNull }?.asFloat ?: 0f

        /**
         * Joda parses the ISO 8601 time text into epoch millis; a missing time field throws.
         */
        private fun time(entry: JsonObject): Long = DateTime.parse(entry.get("time").asString).millis

        /**
         * The next period's summary and amount: the coming hour, else the coming six hours.
         */
        private fun nextPeriod(entry: JsonObject): JsonObject? {
            val data = entry.getAsJsonObject("data")
            // An entry with neither block gives null, which symbol turns into an empty code and
            // precipitation into 0f.
            return data.getAsJsonObject("next_1_hours") ?: data.getAsJsonObject("next_6_hours")
        }

        /**
         * An empty symbol maps to NOT_AVAILABLE and describes as an empty string.
         */
        private fun symbol(entry: JsonObject): String =
            nextPeriod(entry)?.getAsJsonObject("summary")?.get("symbol_code")?.asString ?: ""

        /**
         * When only next_6_hours exists this is a six-hour amount, so daily sums add one-hour and
         * six-hour amounts as they come.
         */
        private fun precipitation(entry: JsonObject): Float =
            nextPeriod(entry)?.getAsJsonObject("details")?.let { num(it, "precipitation_amount") } ?: 0f

        private fun parseInstant(entry: JsonObject): WeatherInstant {
            val d = details(entry)
            val symbol = symbol(entry)
            // Wind direction, humidity, cloud cover and UV index are truncated to Int: 87.6
            // humidity becomes 87.
            return WeatherInstant(
                describe(symbol), num(d, "wind_from_direction").toInt(), num(d, "wind_speed"),
                num(d, "air_pressure_at_sea_level"), num(d, "relative_humidity").toInt(),
                mapWeatherCode(symbol), num(d, "air_temperature"), num(d, "cloud_area_fraction").toInt(),
                num(d, "ultraviolet_index_clear_sky").toInt()
            )
        }

        private fun parseHourly(entry: JsonObject): WeatherHourlyForecast {
            val d = details(entry)
            val symbol = symbol(entry)
            val start = time(entry)
            // Each hourly forecast ends one hour after its entry's time, whatever the step to the
            // next entry.
            return WeatherHourlyForecast(
                describe(symbol), num(d, "wind_from_direction").toInt(), num(d, "wind_speed"),
                num(d, "air_pressure_at_sea_level"), num(d, "relative_humidity").toInt(),
                mapWeatherCode(symbol), num(d, "air_temperature"), start,
                start + DateUtils.HOUR_IN_MILLIS, 0, precipitation(entry),
                num(d, "cloud_area_fraction").toInt(), num(d, "ultraviolet_index_clear_sky").toInt()
            )
        }

        /**
         * One forecast per local day: highest and lowest temperature, summed precipitation, the
         * rest from the reading nearest to midday.
         */
        private fun parseDaily(entries: List<JsonObject>): Array<WeatherDailyForecast> {
            // Days follow the device's default zone, so the same series can split into different
            // days in different zones.
            val zone = DateTimeZone.getDefault()
            // Keys are local midnights and groupBy keeps first-seen order, so take keeps the first
            // nine days in series order; a series starting at 14:00 gives a first day with only
            // afternoon readings.
            return entries.groupBy { DateTime(time(it), zone).withTimeAtStartOfDay().millis }
                .values.take(DAILY_COUNT).map { day ->
                    val temps = day.map { num(details(it), "air_temperature") }
                    // Readings at 06, 12 and 18 pick 12; a partial day with 13 and 18 picks 13; on
                    // a tie such as 10 and 14 minByOrNull keeps the earlier one. Groups are never
                    // empty, so the !! holds.
                    val midday = day.minByOrNull { Math.abs(DateTime(time(it), zone).hourOfDay - 12) }!!
                    val d = details(midday)
                    val symbol = symbol(midday)
                    // Highest and lowest come from all of the day's readings; precipitation is
                    // summed as Double and then narrowed to Float.
                    WeatherDailyForecast(
                        describe(symbol), num(d, "wind_from_direction").toInt(), num(d, "wind_speed"),
                        num(d, "air_pressure_at_sea_level"), num(d, "relative_humidity").toInt(),
                        mapWeatherCode(symbol), temps.max(), temps.min(), 0,
                        day.sumOf { precipitation(it).toDouble() }.toFloat(),
                        num(d, "cloud_area_fraction").toInt(), num(d, "ultraviolet_index_clear_sky").toInt()
                    )
                }.toTypedArray()
        }

        /**
         * "partlycloudy_day" reads "Partly cloudy".
         */
        private fun describe(symbol: String): String =
            symbol.substringBefore('_').replace("partly", "partly ").replace("heavy", "heavy ")
                .replace("light", "light ").replace("ssleet", "s sleet").replaceFirstChar { it.uppercase() }

        /**
         * The symbol code without its _day/_night/_polartwilight part; unknown codes map to
         * NOT_AVAILABLE.
         */
        private fun mapWeatherCode(symbol: String): WeatherCode {
            val code = symbol.substringBefore('_')
            // Order matters: thunder is tested first, so heavyrainshowersandthunder is
            // THUNDERSTORMS; sleet precedes snow and rain, so lightsleetshowers is SLEET;
            // snowshowers precedes heavysnow, so heavysnowshowers is SNOW_SHOWERS.
            return when {
                code.isEmpty() -> WeatherCode.NOT_AVAILABLE
                code.contains("thunder") -> WeatherCode.THUNDERSTORMS
                code == "clearsky" -> WeatherCode.CLEAR
                code == "fair" -> WeatherCode.FAIR
                code == "partlycloudy" -> WeatherCode.PARTLY_CLOUDY
                code == "cloudy" -> WeatherCode.CLOUDY
                code == "fog" -> WeatherCode.FOGGY
                code.contains("sleet") -> WeatherCode.SLEET
                code.contains("snowshowers") -> WeatherCode.SNOW_SHOWERS
                code.startsWith("heavysnow") -> WeatherCode.HEAVY_SNOW
                code.contains("snow") -> WeatherCode.SNOW
                // Any heavyrain code is HEAVY_SHOWERS; lightrainshowers matches rainshowers before
                // the lightrain test, so DRIZZLE covers only lightrain itself.
                code.startsWith("heavyrain") -> WeatherCode.HEAVY_SHOWERS
                code.contains("rainshowers") -> WeatherCode.SCATTERED_SHOWERS
                code.startsWith("lightrain") -> WeatherCode.DRIZZLE
                code.contains("rain") -> WeatherCode.SHOWERS
                else -> WeatherCode.NOT_AVAILABLE
            }
        }
    }
}
