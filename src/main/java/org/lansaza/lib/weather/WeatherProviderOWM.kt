/*
 * Fetches current conditions, a daily forecast and a slot-based forecast from OpenWeatherMap for a
 * request's coordinates and language, and merges them into one WeatherResponse. getWeather builds
 * each URL with formatUrl and downloads it through fetchJson. On 401 or 429 replies, fetchJson
 * moves through a shared key set. The three JSON objects then go to the parse helpers in the
 * companion object, and each slot's rain amount is added to the matching future day. A failed
 * download or a JSONException inside a parser ends in a WeatherException.
 */
package org.lansaza.lib.weather

import android.content.Context
import android.text.format.DateUtils
import java.io.IOException
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Days
import org.json.JSONException
import org.json.JSONObject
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
import org.lansaza.lib.extensions.fractionToPercent
import org.lansaza.lib.remoteconfig.ConfigCache
import org.lansaza.lib.remoteconfig.RemoteConfigValue

/**
 * OpenWeatherMap implementation
 */

class WeatherProviderOWM : WeatherProvider {

    /**
     * Runs all three downloads one after another before checking any result, so a failed first
     * fetch does not stop the other two. Parsing starts only when all three returned JSON.
     */
    @Throws(WeatherException::class)
    override fun getWeather(context: Context, apiKeysProvider: ConfigCache, request: WeatherRequest): WeatherResponse {
        // The same key rotator is shared by all three fetches, so a key advanced during one fetch is
        // where the next fetch starts.
        val apiKey = apiKeysProvider.dataAltOneConfig.apply { reset() }

        val currentWeather = fetchJson(context, formatUrl(context, URL_WEATHER, request), apiKey)
        val forecast = fetchJson(context, formatUrl(context, URL_FORECAST, request), apiKey)
        val hourly = fetchJson(context, formatUrl(context, URL_HOURLY, request), apiKey)

        // fetchJson returns null instead of throwing, so this is where any network, status or key
        // failure becomes a WeatherException.
        if (currentWeather == null || forecast == null || hourly == null) {
            throw WeatherException("Unable to download weather data")
        }

        // cityId holds the place name, not a numeric id, and is an empty string when "name" is
        // missing.
        val cityId = currentWeather.optString("name", "")
        val instant = parseCurrent(currentWeather)
        val dailyList = parseDaily(forecast)
        val hourlyList = parseHourly(hourly)
        val now = DateTime(DateTimeZone.UTC)
        // Add each hourly rain amount to the day it falls on
        hourlyList.forEach {
            // daysBetween counts whole 24-hour spans in UTC. With now at 10:00, a slot at 09:00
            // the next day gives 0 and one at 11:00 the next day gives 1.
            val daysAhead = Days.daysBetween(now, DateTime(it.startTime, DateTimeZone.UTC)).days
            // Index 0 (today) and indexes past the daily list are skipped. Today keeps only its
            // parsed daily rain, and a 14-entry list takes additions at indexes 1 to 13, on top of
            // the value read from the daily "rain" field.
            if (daysAhead > 0 && daysAhead < dailyList.size) {
                val day = dailyList[daysAhead]
                day.rain = day.rain + it.rain
            }
        }

        // The built response is marked successful and expires 15 minutes after it was built.
        return WeatherResponse.Builder(instant)
            .setLocationName(cityId)
            .setDailyForecasts(dailyList)
            .setHourlyForecasts(hourlyList)
            .setSuccess(true)
            .setExpiresAt(System.currentTimeMillis() + DateUtils.MINUTE_IN_MILLIS * 15)
            .build()
    }

    /**
     * Runs inside the ApiClient builder block for each attempt. The override URL carries the
     * keyless URL plus a two-digit revision tag instead of the key, so revision 3 gives
     * "&APPID=K03".
     */
    private fun configureRequest(url: String, revision: Int, reqBuilder: ApiClient.Factory.Builder) {
        reqBuilder.overrideUrl = String.format(Locale.US, "%s&APPID=K%02d", url, revision)
        reqBuilder.minFreshMinutes = 5
        reqBuilder.maxAgeMinutes = 5
    }


    /**
     * Returns the parsed body from the first reply with a successful status and a "cod" of 200.
     * Returns null when a request or parse fails, when the key set runs out, or when there was no
     * current key at the start. Only 401 and 429 lead to another attempt.
     */
    private fun fetchJson(context: Context, url: String, apiKey: RemoteConfigValue): JSONObject? {
        // Counts attempts across keys. The post-increment in the builder block hands 0 to the
        // first request, 1 to the second, and so on.
        var revision = 0
        var key = apiKey.current()
        while (key != null) {
            // A new analytics event is built for each attempt and tagged with the key in use, so
            // each key's outcome is logged on its own.
            val tracker = AnalyticsEventBuilder(context, "provider_update")
                .setItemId("OpenWeatherMap")
                .setGroupId(apiKey.groupId)
                .setTransactionKey(key, apiKey.groupId)

            try {
                // The real request URL appends the key itself.
                val body = ApiClient.createFromUrl(context, String.format("%s&APPID=%s", url, key)) {
                    configureRequest(url, revision++, this)
                }.execute()
                    ?: throw IOException("Invalid response from service")
                // use closes the response and its body on every path, including the early return
                // and thrown exceptions.
                body.use {
                    // Without a body the fetch fails
                    val bodyContent = body.body ?: throw IOException("Invalid response from service")
                    bodyContent.use {
                        if (body.code == 401 || body.code == 429) {
                            // Key rejected or rate limited: move on to the next one
                            tracker.setTransactionSuccess(false).logEvent()
                            // A 401 passes true to advance and a 429 passes false, so the two
                            // rejections advance the key differently. The loop then retries with
                            // the new key until advance yields null.
                            key = apiKey.advance(body.code == 401)
                        } else {
                            // Any unsuccessful status other than 401 and 429 ends the whole fetch
                            // without trying another key.
                            if (!body.isSuccessful) {
                                throw IOException("Invalid response: ${body.code}")
                            }
                            // string() reads the whole body, and text that is not valid JSON
                            // throws a JSONException, handled below.
                            val json = JSONObject(bodyContent.string())
                            // A reply with a successful status still fails unless its "cod" field
                            // is 200. A missing field reads as 0 and fails too.
                            val cod = json.optInt("cod", 0)
                            if (cod != 200) {
                                throw IOException("Good HTTP response, invalid OWM code: $cod")
                            }
                            tracker.setTransactionSuccess(true).logEvent()
                            return json
                        }
                    }
                }
            } catch (e: IOException) {
                // An I/O or JSON failure returns null at once instead of moving to the next key.
                AppLogger.warnWithException(TAG, "Failed to parse weather", e)
                tracker.setTransactionSuccess(false).logEvent()
                return null
            } catch (e: JSONException) {
                AppLogger.warnWithException(TAG, "Failed to parse weather", e)
                tracker.setTransactionSuccess(false).logEvent()
                return null
            }
        }
        // Reached when current() or advance yields null, meaning no key is left to try.
        return null
    }

    /**
     * The templates are written against BASE_URL, which is swapped for the configured weatherUrl
     * before formatting. Locale.US keeps the decimal point, so latitude 51.5074 becomes "51.51",
     * never "51,51".
     */
    private fun formatUrl(context: Context, staticUrl: String, request: WeatherRequest): String {
        return String.format(Locale.US, staticUrl.replace(BASE_URL, WeatherPrefs.Statics.get(context).weatherUrl),
            request.latitude, request.longitude, request.lang)
    }
    companion object {
        private val TAG = AppLogger.tagFor(WeatherProviderOWM::class.java)
        /**
         * Serves both as the prefix of the templates and as the text formatUrl replaces.
         */
        private const val BASE_URL = "https://api.openweathermap.org/data/2.5"
        /**
         * Each template takes latitude and longitude as two-decimal floats and then the language,
         * in the order formatUrl passes them.
         */
        private const val URL_WEATHER = "$BASE_URL/weather/?mode=json&lat=%.2f&lon=%.2f&units=metric&lang=%s"
        /**
         * cnt=14 asks for up to 14 days. The length of the returned list bounds the indexes the
         * rain merge in getWeather can reach.
         */
        private const val URL_FORECAST = "$BASE_URL/forecast/daily?mode=json&lat=%.2f&lon=%.2f&units=metric&lang=%s&cnt=14"
        private const val URL_HOURLY = "$BASE_URL/forecast?mode=json&lat=%.2f&lon=%.2f&units=metric&lang=%s"

        /**
         * Builds one daily entry per element of "list", in reply order. A missing "temp", "max",
         * "min" or first "weather" object throws and aborts the whole list, while optional fields
         * fall back to defaults.
         */
        @Throws(WeatherException::class)
        private fun parseDaily(json: JSONObject): Array<WeatherDailyForecast> {
            val forecast = ArrayList<WeatherDailyForecast>()
            try {
                val root = json.getJSONArray("list")
                for (j in 0 until root.length()) {
                    val dayForecast = root.getJSONObject(j)
                    val weather = dayForecast.getJSONArray("weather").getJSONObject(0)
                    val temp = dayForecast.getJSONObject("temp")

                    // getString never returns null, so the short "main" text is used only when
                    // "description" is blank. A missing "main" then throws.
                    val description = weather.getString("description").let { if (it.isNullOrBlank()) weather.getString("main") else it }
                    val windDeg = dayForecast.optInt("deg", 0)
                    // optInt truncates a fractional speed, so 3.7 becomes 3.0f. The hourly and
                    // current parsers do the same.
                    val windSpeed = dayForecast.optInt("speed", 0).toFloat()
                    val pressure = dayForecast.optInt("pressure").toFloat()
                    val humidity = dayForecast.optInt("humidity")
                    val condition = mapWeatherCode(weather.optInt("id", 0))
                    val maxTemp = temp.getDouble("max").toFloat()
                    val minTemp = temp.getDouble("min").toFloat()
                    val rainChance = dayForecast.optDouble("pop", 0.0).toFloat().fractionToPercent()
                    val rain = dayForecast.optDouble("rain", 0.0).toFloat()
                    // Here "clouds" is a plain number on the day entry. -1 stands for a missing
                    // value, keeping it apart from a reported 0.
                    val clouds = dayForecast.optInt("clouds", -1)

                    val item = WeatherDailyForecast(description, windDeg, windSpeed, pressure, humidity,
                        condition, maxTemp, minTemp, rainChance, rain, clouds, 0)
                    forecast.add(item)
                }
            } catch (e: JSONException) {
                // Wraps the parse error so callers only ever see WeatherException.
                throw WeatherException(e)
            }
            return forecast.toTypedArray()
        }

        /**
         * Builds one entry per forecast slot. "main", "dt" and the first "weather" object are
         * required, while wind, rain and clouds objects may be absent.
         */
        @Throws(WeatherException::class)
        private fun parseHourly(json: JSONObject): Array<WeatherHourlyForecast> {
            val forecast = ArrayList<WeatherHourlyForecast>()
            try {
                val root = json.getJSONArray("list")
                for (j in 0 until root.length()) {
                    val hourlyForecast = root.getJSONObject(j)
                    val weather = hourlyForecast.getJSONArray("weather").getJSONObject(0)
                    val rain = hourlyForecast.optJSONObject("rain")
                    val main = hourlyForecast.getJSONObject("main")
                    val wind = hourlyForecast.optJSONObject("wind")
                    // dt is in seconds, and every time below is kept in milliseconds.
                    val ts = hourlyForecast.getLong("dt") * 1000L

                    val description = weather.getString("description").let { if (it.isNullOrBlank()) weather.getString("main") else it }
                    val windDeg = wind?.optInt("deg", 0) ?: 0
                    val windSpeed = wind?.optInt("speed", 0)?.toFloat() ?: 0f
                    val pressure = main.optInt("pressure").toFloat()
                    val humidity = main.optInt("humidity")
                    val condition = mapWeatherCode(weather.optInt("id", 0))
                    val temp = main.getDouble("temp").toFloat()
                    // Slot start is dt cut down to the hour in UTC. Because ts comes from whole
                    // seconds, its milliseconds are already zero, so 09:30:15 gives 09:00:00.
                    val slotStart = DateTime(ts, DateTimeZone.UTC).withMinuteOfHour(0).withSecondOfMinute(0).millis
                    // The end is three hours later, cut to the hour the same way, so 09:30:15
                    // gives 12:00:00.
                    val slotEnd = DateTime(ts, DateTimeZone.UTC).plusHours(3).withMinuteOfHour(0).withSecondOfMinute(0).millis
                    val rainChance = hourlyForecast.optDouble("pop", 0.0).toFloat().fractionToPercent()
                    // Only the "1h" amount is read, and a rain object without it counts as 0.
                    // getWeather adds this value into the daily totals.
                    val rainAmount = rain?.optDouble("1h", 0.0)?.toFloat() ?: 0f
                    val clouds = hourlyForecast.optJSONObject("clouds")?.optInt("all", -1) ?: -1
                    // optDouble without a default yields NaN when the field is missing or not
                    // numeric, which becomes null here.
                    val feelsLike = main.optDouble("feels_like").takeUnless { it.isNaN() }?.toFloat()

                    val item = WeatherHourlyForecast(
                        description, windDeg, windSpeed, pressure, humidity,
                        condition, temp, slotStart, slotEnd, rainChance, rainAmount, clouds, 0,
                        feelsLike = feelsLike
                    )
                    forecast.add(item)


                }
            } catch (e: JSONException) {
                throw WeatherException(e)
            }
            return forecast.toTypedArray()
        }

        /**
         * Reads the single current-conditions object. "main" and the first "weather" entry are
         * required, while wind and clouds may be missing.
         */
        @Throws(WeatherException::class)
        private fun parseCurrent(json: JSONObject): WeatherInstant {
            try {
                val weather = json.getJSONArray("weather").getJSONObject(0)
                val main = json.getJSONObject("main")
                val wind = json.optJSONObject("wind")

                val description = weather.getString("description").let { if (it.isNullOrBlank()) weather.getString("main") else it }
                val windDeg = wind?.optInt("deg", 0) ?: 0
                val windSpeed = wind?.optInt("speed", 0)?.toFloat() ?: 0f
                val pressure = main.optInt("pressure").toFloat()
                val humidity = main.optInt("humidity")
                val condition = mapWeatherCode(weather.optInt("id", 0))
                val temp = main.getDouble("temp").toFloat()
                // Cloud cover comes from the nested "clouds" object's "all" field, as in the slot
                // parser, not from a plain number as in the daily list.
                val clouds = json.optJSONObject("clouds")?.optInt("all", -1) ?: -1
                val feelsLike = main.optDouble("feels_like").takeUnless { it.isNaN() }?.toFloat()

                return WeatherInstant(
                    description, windDeg, windSpeed, pressure, humidity,
                    condition, temp, clouds, 0, feelsLike = feelsLike
                )
            } catch (e: JSONException) {
                throw WeatherException(e)
            }
        }

        /**
         * Groups condition ids into WeatherCode values. Any id not listed, including the 0 used
         * when "id" is missing, gives NOT_AVAILABLE. For example, 804 gives CLOUDY and 212 gives
         * SEVERE_THUNDERSTORMS.
         */
        private fun mapWeatherCode(owmCode: Int) = when (owmCode) {
            200, 210, 211, 232 -> WeatherCode.THUNDERSTORMS
            201, 202, 221, 230, 231 -> WeatherCode.THUNDERSTORMS
            212 -> WeatherCode.SEVERE_THUNDERSTORMS
            300, 301, 302, 310, 311, 312, 313, 315 -> WeatherCode.DRIZZLE
            314 -> WeatherCode.FREEZING_DRIZZLE
            500, 501, 520 -> WeatherCode.SHOWERS
            502, 503, 504, 521, 522 -> WeatherCode.HEAVY_SHOWERS
            511 -> WeatherCode.FREEZING_RAIN
            531 -> WeatherCode.SCATTERED_SHOWERS
            600, 601, 620 -> WeatherCode.SNOW
            602, 622 -> WeatherCode.HEAVY_SNOW
            611 -> WeatherCode.SLEET
            615, 616 -> WeatherCode.MIXED_RAIN_SNOW
            621 -> WeatherCode.SNOW_SHOWERS
            701, 741 -> WeatherCode.FOGGY
            711 -> WeatherCode.HAZE
            721 -> WeatherCode.SMOKY
            761 -> WeatherCode.DUST
            800 -> WeatherCode.CLEAR
            801 -> WeatherCode.PARTLY_CLOUDY
            802 -> WeatherCode.MOSTLY_CLOUDY
            803, 804 -> WeatherCode.CLOUDY
            900 -> WeatherCode.TORNADO
            901 -> WeatherCode.TROPICAL_STORM
            902 -> WeatherCode.HURRICANE
            903 -> WeatherCode.CLEAR
            905 -> WeatherCode.WINDY
            906 -> WeatherCode.HAIL
            else -> WeatherCode.NOT_AVAILABLE
        }
    }

}
