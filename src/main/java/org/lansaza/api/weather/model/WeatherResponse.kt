/*
 * Holds one provider answer for transport between processes: the current reading, the daily and
 * hourly arrays, a location id, a success flag and an expiry time. Builder collects these values
 * and sets success to true by default. writeToParcel and CREATOR.createFromParcel must use the
 * same field order and types. A forecast array read back as null becomes empty, so the getters
 * never hand out a null array.
 */
package org.lansaza.api.weather.model

import android.os.Parcel
import android.os.Parcelable

/**
 * What a weather provider answers: the current conditions, forecasts and the provider's location
 * id. Crosses processes through IKustomWeatherService, so it is written field by field to a Parcel.
 */
class WeatherResponse private constructor(
    private val current: WeatherInstant?,
    private val dailyForecast: Array<WeatherDailyForecast>,
    private val hourlyForecast: Array<WeatherHourlyForecast>,
    private val locationId: String?,
    private val success: Boolean,
    val expiresAt: Long
) : Parcelable {

    fun isSuccess(): Boolean = success

    fun getCurrent(): WeatherInstant? = current

    fun getDailyForecast(): Array<WeatherDailyForecast> = dailyForecast

    fun getHourlyForecast(): Array<WeatherHourlyForecast> = hourlyForecast

    fun getLocationId(): String? = locationId

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(current, flags)
        dest.writeTypedArray(dailyForecast, flags)
        dest.writeTypedArray(hourlyForecast, flags)
        dest.writeString(locationId)
        // The flag travels as an int; on the reading side only 1 counts as true.
        dest.writeInt(if (success) 1 else 0)
        dest.writeLong(expiresAt)
    }

    /**
     * A response is successful unless setSuccess(false) says otherwise.
     */
    class Builder(private val current: WeatherInstant?) {
        private var daily: Array<WeatherDailyForecast> = emptyArray()
        private var hourly: Array<WeatherHourlyForecast> = emptyArray()
        /**
         * Whatever is set here becomes the built response's locationId.
         */
        private var locationName: String? = null
        private var success = true
        /**
         * This stays 0 unless setExpiresAt is called.
         */
        private var expiresAt = 0L

        fun setDailyForecasts(value: Array<WeatherDailyForecast>) = apply { daily = value }

        fun setHourlyForecasts(value: Array<WeatherHourlyForecast>) = apply { hourly = value }

        fun setLocationName(value: String?) = apply { locationName = value }

        fun setSuccess(value: Boolean) = apply { success = value }

        fun setExpiresAt(value: Long) = apply { expiresAt = value }

        fun build() = WeatherResponse(current, daily, hourly, locationName, success, expiresAt)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<WeatherResponse> {
            // The reads mirror writeToParcel one for one: parcelable, two typed arrays, string,
            // int, long. Changing either side alone shifts every later value.
            override fun createFromParcel(source: Parcel) = WeatherResponse(
                source.readParcelable(WeatherInstant::class.java.classLoader),
                source.createTypedArray(WeatherDailyForecast.CREATOR) ?: emptyArray(),
                source.createTypedArray(WeatherHourlyForecast.CREATOR) ?: emptyArray(),
                source.readString(),
                source.readInt() == 1,
                source.readLong()
            )

            override fun newArray(size: Int) = arrayOfNulls<WeatherResponse>(size)
        }
    }
}
