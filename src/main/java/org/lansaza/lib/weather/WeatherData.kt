/*
 * Holds one location's cached weather (current conditions, daily and hourly forecasts) together
 * with the metadata used to decide when to refresh it. It is serialized with Gson under snake_case
 * names and passed between components as a Parcelable. Callers are expected to call shouldUpdate
 * to check whether the cache is stale, then call update to fetch through the configured provider
 * and overwrite every field on success. Readers then use getForecast and getHourlyForecast. The
 * hourly lookup map is rebuilt lazily and guarded by its own monitor so that a refresh can replace
 * the hourly data safely.
 */
package org.lansaza.lib.weather

import android.content.Context
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.TreeMap
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.joda.time.DateTime
import org.joda.time.DateTimeConstants
import org.joda.time.DateTimeZone
import org.lansaza.api.weather.model.WeatherDailyForecast
import org.lansaza.api.weather.model.WeatherHourlyForecast
import org.lansaza.api.weather.model.WeatherInstant
import org.lansaza.api.weather.model.WeatherRequest
import org.lansaza.config.LocaleSettings
import org.lansaza.config.WeatherPrefs
import org.lansaza.lib.AppSettings
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.nullIfEmpty
import org.lansaza.lib.location.LocationData
import org.lansaza.lib.remoteconfig.ConfigCache
import org.lansaza.lib.utils.UnitHelper

/**
 * lastAttempt records every fetch attempt, including failed ones, while lastUpdate only moves on
 * success; both are epoch milliseconds. The transient, parcel-ignored hourlyMap starts empty after
 * deserialization or unparcelling and is filled again on first hourly lookup.
 */
@Parcelize
data class WeatherData(
    @SerializedName("last_attempt")
    private var lastAttempt: Long = 0,
    @SerializedName("last_update")
    var lastUpdate: Long = 0,
    @SerializedName("latitude")
    var latitude: Double = 0.0,
    @SerializedName("longitude")
    var longitude: Double = 0.0,
    @SerializedName("source_name")
    private var sourceName: String = "",
    @SerializedName("source_label")
    var lastUpdateProvider: String = "",
    @SerializedName("language")
    var lang: String = "",
    @SerializedName("location_id")
    private var locationId: String? = "",
    @SerializedName("current")
    var current: WeatherInstant? = WeatherInstant(),
    @SerializedName("forecast")
    private var forecast: Array<WeatherDailyForecast>? = null,
    @SerializedName("hourly_forecast")
    private var hourlyForecast: Array<WeatherHourlyForecast>? = null
) : Parcelable {

    // Hourly forecasts indexed by start time, filled lazily from hourlyForecast
    @IgnoredOnParcel
    @Transient
    private val hourlyMap = TreeMap<Long, WeatherHourlyForecast>()

    // Float.MIN_VALUE (WeatherInstant's unset temperature) marks a missing current reading
    fun hasCurrent(): Boolean {
        // A null current also falls back to Float.MIN_VALUE, so it reports false.
        return (current?.temperature ?: Float.MIN_VALUE) != Float.MIN_VALUE
    }

    fun getForecastDays(): Int {
        return forecast?.size ?: 0
    }

    fun getForecastHours(): Int {
        return hourlyForecast?.size ?: 0
    }

    fun getProvider(): String = lastUpdateProvider

    fun getLocationId(): String? = locationId

    fun shouldUpdate(context: Context, locationData: LocationData, updateInterval: Long): Boolean {
        val settings = WeatherPrefs.get(context)
        val lang = LocaleSettings.get(context).language
        val providerName = settings.providerName
        val now = System.currentTimeMillis()
        val timeSinceLastAttempt = now - lastAttempt
        // updateInterval is in minutes, so 30 becomes 1,800,000 ms.
        val updateIntervalMillis = updateInterval * DateTimeConstants.MILLIS_PER_MINUTE
        // A recent attempt with the same provider and language suppresses the refresh, even if
        // that attempt failed. This throttles retries, because update stamps lastAttempt before
        // fetching.
        if (this.sourceName == providerName && this.lang == lang &&
            timeSinceLastAttempt < updateIntervalMillis
        ) {
            return false
        }
        val appSettings = AppSettings.getInstance(context)
        val minUpdate = appSettings.getWeatherCacheDuration()
        val minDistance = appSettings.getWeatherDistanceThreshold()
        val timeSinceLastUpdate = now - this.lastUpdate
        val distance = UnitHelper.haversineDistance(
            this.latitude, locationData.getLatitude(),
            this.longitude, locationData.getLongitude()
        )
        // Past the throttle, any one condition forces a refresh. The conditions are an update
        // older than the cache duration (compared in milliseconds), a move beyond the distance
        // threshold (the log labels it km), or a change of provider or language.
        val updateRequired = timeSinceLastUpdate > minUpdate || distance > minDistance ||
            this.sourceName != providerName ||
            this.lang != lang
        Logger.debug(
            logTag(this),
            "Weather update required: $updateRequired last: " +
                "${timeSinceLastAttempt / DateTimeConstants.MILLIS_PER_SECOND / DateTimeConstants.SECONDS_PER_MINUTE}m>" +
                "${updateIntervalMillis / DateTimeConstants.MILLIS_PER_SECOND / DateTimeConstants.SECONDS_PER_MINUTE}m [delta " +
                "${timeSinceLastUpdate / DateTimeConstants.MILLIS_PER_SECOND / DateTimeConstants.SECONDS_PER_MINUTE}m>" +
                "${minUpdate / DateTimeConstants.MILLIS_PER_SECOND / DateTimeConstants.SECONDS_PER_MINUTE}m OR distance " +
                "${distance}km>${minDistance}km OR source ${this.sourceName}!=$providerName OR lang:${this.lang}!=$lang]",
            updateRequired,
            timeSinceLastAttempt / 60 / 60,
            updateIntervalMillis / 60 / 60,
            timeSinceLastUpdate / 60,
            minUpdate / 60,
            distance, minDistance, this.sourceName, providerName, this.lang, lang
        )
        return updateRequired
    }

    @Throws(WeatherException::class)
    fun update(context: Context, apiKeysProvider: ConfigCache, locationData: LocationData): Boolean {
        val now = System.currentTimeMillis()
        // lastAttempt is stamped before the request so that a failure still counts toward the
        // throttle in shouldUpdate.
        lastAttempt = now
        val provider = AppSettings.getInstance(context).getWeatherProvider()

        val result = try {
            val requestBuilder = WeatherRequest.Builder()
                .latitude(locationData.getLatitude())
                .longitude(locationData.getLongitude())
                .lang(LocaleSettings.get(context).language)
                .countryCode(locationData.getAddress().getCountryCode())
                .country(locationData.getAddress().getCountry())
                .adminArea(locationData.getAddress().getAdminArea())
                .locality(locationData.getAddress().getLocality())
                .postalCode(locationData.getAddress().getPostalCode())
            val request = requestBuilder.build()
            val response = provider.getWeather(context, apiKeysProvider, request)
            // The exception thrown here is caught below and wrapped a second time, so callers see
            // a WeatherException whose cause is this one.
            if (!response.isSuccess()) {
                throw WeatherException("Update failed")
            }
            // Fields are assigned only after a successful response, so a failure leaves the
            // previous data in place.
            this.lastUpdate = now
            this.current = response.getCurrent()
            this.forecast = response.getDailyForecast()
            // The request's own location id is used when the response gives none or an empty one.
            this.locationId = nullIfEmpty(response.getLocationId()) ?: request.getLocationId()
            this.latitude = locationData.getLatitude()
            this.longitude = locationData.getLongitude()
            this.sourceName = WeatherPrefs.get(context).providerName
            this.lastUpdateProvider = WeatherPrefs.get(context).providerLabel
            this.lang = LocaleSettings.get(context).language
            // Swapping the array and clearing the map under the same lock as getHourlyForecast
            // keeps readers from matching against stale hourly entries.
            synchronized(hourlyMap) {
                hourlyForecast = response.getHourlyForecast()
                hourlyMap.clear()
            }
            Logger.debug(
                logTag(this),
                "Weather for %s updated in %dms to %s [daily: %d, hourly: %d] %s",
                locationData,
                System.currentTimeMillis() - now,
                current,
                forecast?.size ?: 0,
                hourlyForecast?.size ?: 0,
                lastUpdateProvider
            )
            // Every failure path throws, so this method never returns false.
            true
        } catch (e: Exception) {
            e.printStackTrace()
            throw WeatherException(e)
        }
        return result
    }

    /**
     * Equality covers only the update metadata and location. Two instances with different current
     * or forecast contents but the same timestamp, position, provider, language and location id
     * are equal. A non-WeatherData argument falls back to identity comparison.
     */
    override fun equals(other: Any?): Boolean {
        return if (other !is WeatherData) {
            super.equals(other)
        } else lastUpdate == other.lastUpdate && latitude == other.latitude &&
            longitude == other.longitude && sourceName == other.sourceName &&
            lastUpdateProvider == other.lastUpdateProvider &&
            lang == other.lang &&
            locationId == other.locationId
    }

    /**
     * Hashes the same fields that equals compares, which keeps the two consistent.
     */
    override fun hashCode(): Int {
        var result = lastUpdate.hashCode()
        result = 31 * result + latitude.hashCode()
        result = 31 * result + longitude.hashCode()
        result = 31 * result + sourceName.hashCode()
        result = 31 * result + lastUpdateProvider.hashCode()
        result = 31 * result + lang.hashCode()
        result = 31 * result + (locationId?.hashCode() ?: 0)
        return result
    }

    /**
     * Throws a NullPointerException when no daily forecast is held, and an index exception when
     * day is outside 0 until getForecastDays().
     */
    @Throws(ArrayIndexOutOfBoundsException::class)
    fun getForecast(day: Int): WeatherDailyForecast {
        return forecast!![day]
    }

    fun getHourlyForecast(day: Int): WeatherHourlyForecast? {
        // When the map size differs from the array size, the map is refilled keyed by startTime.
        // With duplicate start times the later entry wins.
        if (hourlyMap.size != hourlyForecast?.size ?: 0) {
            synchronized(hourlyMap) {
                for (fc in hourlyForecast ?: emptyArray<WeatherHourlyForecast>()) {
                    hourlyMap[fc.startTime] = fc
                }
            }
        }
        if (hourlyForecast != null && hourlyForecast!!.isNotEmpty()) {
            // The target is now in UTC plus day hours, in epoch milliseconds.
            val target = DateTime().toDateTime(DateTimeZone.UTC).plusHours(day).millis
            synchronized(hourlyMap) {
                // The nearest entry starting at or before the target is taken and kept only if it
                // still covers the target. For example, with slots 10:00–11:00 and 11:00–12:00, a
                // target of 10:30 returns the first slot, while 12:30 returns null.
                val previous = hourlyMap.floorKey(target)
                if (previous != null && hourlyMap[previous]!!.endTime >= target) {
                    return hourlyMap[previous]
                }
            }
        }
        return null
    }

    fun getUpdateTime(zone: DateTimeZone): DateTime {
        // lastUpdate is epoch milliseconds and is converted to the caller's zone for display.
        return DateTime(lastUpdate, DateTimeZone.UTC).toDateTime(zone)
    }

}
