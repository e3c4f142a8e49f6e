/*
 * Holds one forecast period with a single temperature and a time window from startTime to endTime,
 * filled by Gson from the JSON keys in @SerializedName and carried across Android Parcels.
 * writeToParcel and Creator.createFromParcel share one fixed field sequence, and the companion
 * CREATOR field exposes the creator to Android. Unlike WeatherDailyForecast, temperature is a
 * stored property here rather than a derived one. The UV index is read from the JSON key uvIndex,
 * not uv_index.
 */
package org.lansaza.api.weather.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName


data class WeatherHourlyForecast(
    @SerializedName("condition") override var condition: String = "",
    @SerializedName("wind_deg") override var windDeg: Int = 0,
    @SerializedName("wind_speed") override var windSpeed: Float = 0f,
    @SerializedName("pressure") override var pressure: Float = 0f,
    @SerializedName("humidity") override var humidity: Int = 0,
    @SerializedName("code") override var code: WeatherCode = WeatherCode.NOT_AVAILABLE,
    @SerializedName("temp") override var temperature: Float = Float.MIN_VALUE,
    @SerializedName("valid_from") var startTime: Long = 0L,
    @SerializedName("valid_to") var endTime: Long = 0L,
    @SerializedName("rain_chance") override var rainChance: Int = 0,
    @SerializedName("rain") override var rain: Float = 0f,
    @SerializedName("clouds") override var clouds: Int = 0,
    @SerializedName("uvIndex") override var uvIndex: Int = 0,
    @SerializedName("feels_like") override var feelsLike: Float? = null
) : WeatherCondition, WeatherRainInfo {

    /**
     * toInt truncates toward zero, so a temperature of -3.8 prints as the condition followed by
     * -3C.
     */
    override fun toString(): String {
        return condition + " " + temperature.toInt() + "C"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match the read order in createFromParcel exactly. startTime and endTime are
     * longs here, so reading them as ints would shift every later field.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(condition)
        out.writeInt(windDeg)
        out.writeFloat(windSpeed)
        out.writeFloat(pressure)
        out.writeInt(humidity)
        // The enum travels by name; WeatherCode.valueOf on the reading side throws
        // IllegalArgumentException for a name with no matching constant.
        out.writeString(code.name)
        out.writeFloat(temperature)
        out.writeLong(startTime)
        out.writeLong(endTime)
        out.writeInt(rainChance)
        out.writeFloat(rain)
        out.writeInt(clouds)
        out.writeInt(uvIndex)
        // The 0 or 1 flag tells the reader whether a float follows, so a null feelsLike survives
        // the round trip as null instead of being read as a number.
        if (feelsLike == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeFloat(feelsLike!!)
        }
    }

    class Creator : Parcelable.Creator<WeatherHourlyForecast> {
        override fun createFromParcel(parcel: Parcel): WeatherHourlyForecast {
            // Each read consumes the next value in the parcel, and Kotlin evaluates named
            // arguments in the order they are written, so this argument list must mirror the write
            // sequence field for field.
            return WeatherHourlyForecast(
                condition = parcel.readString()!!,
                windDeg = parcel.readInt(),
                windSpeed = parcel.readFloat(),
                pressure = parcel.readFloat(),
                humidity = parcel.readInt(),
                code = WeatherCode.valueOf(parcel.readString()!!),
                temperature = parcel.readFloat(),
                startTime = parcel.readLong(),
                endTime = parcel.readLong(),
                rainChance = parcel.readInt(),
                rain = parcel.readFloat(),
                clouds = parcel.readInt(),
                uvIndex = parcel.readInt(),
                feelsLike = if (parcel.readInt() == 0) null else parcel.readFloat()
            )
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<WeatherHourlyForecast?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WeatherHourlyForecast> = Creator()
    }
}
