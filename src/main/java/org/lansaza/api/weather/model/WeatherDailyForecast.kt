/*
 * Holds one day's forecast, filled by Gson from the JSON keys given in @SerializedName, and
 * carries it across Android Parcels. writeToParcel flattens the fields in a fixed sequence, and
 * Creator.createFromParcel reads them back in that same sequence, so the two must always change
 * together. The companion CREATOR field hands that creator to Android. The reported temperature is
 * not stored but derived from the minimum and maximum values.
 */
package org.lansaza.api.weather.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName


data class WeatherDailyForecast(
    @SerializedName("condition") override var condition: String = "",
    @SerializedName("wind_deg") override var windDeg: Int = 0,
    @SerializedName("wind_speed") override var windSpeed: Float = 0f,
    @SerializedName("pressure") override var pressure: Float = 0f,
    @SerializedName("humidity") override var humidity: Int = 0,
    @SerializedName("code") override var code: WeatherCode = WeatherCode.NOT_AVAILABLE,
    @SerializedName("temp_max") var maxTemperature: Float = Float.MAX_VALUE,
    @SerializedName("temp_min") var minTemperature: Float = Float.MIN_VALUE,
    @SerializedName("rain_chance") override var rainChance: Int = 0,
    @SerializedName("rain") override var rain: Float = 0f,
    @SerializedName("clouds") override var clouds: Int = 0,
    @SerializedName("uv_index") override var uvIndex: Int = 0,
    @SerializedName("feels_like") override var feelsLike: Float? = null
) : WeatherCondition, WeatherRainInfo {

    // Average of the daily minimum and maximum temperature
    override val temperature: Float
        get() = (minTemperature + maxTemperature) / 2f

    /**
     * toInt truncates toward zero, so a day with min 10.0 and max 21.0 averages 15.5 and prints as
     * the condition followed by 15C.
     */
    override fun toString(): String {
        return condition + " " + temperature.toInt() + "C"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(condition)
        out.writeInt(windDeg)
        out.writeFloat(windSpeed)
        out.writeFloat(pressure)
        out.writeInt(humidity)
        // The enum is stored by its name and rebuilt with WeatherCode.valueOf, which throws
        // IllegalArgumentException if the name matches no constant.
        out.writeString(code.name)
        out.writeFloat(maxTemperature)
        out.writeFloat(minTemperature)
        out.writeInt(rainChance)
        out.writeFloat(rain)
        out.writeInt(clouds)
        out.writeInt(uvIndex)
        // A 0 or 1 flag comes before the optional value so the reader knows whether a float
        // follows; without it, a null could not be told apart from a stored number.
        if (feelsLike == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeFloat(feelsLike!!)
        }
    }

    class Creator : Parcelable.Creator<WeatherDailyForecast> {
        override fun createFromParcel(parcel: Parcel): WeatherDailyForecast {
            // Kotlin evaluates named arguments in the order they are written, so these reads
            // consume the parcel in exactly the order writeToParcel wrote it; reordering or
            // retyping one side shifts every later value.
            return WeatherDailyForecast(
                condition = parcel.readString()!!,
                windDeg = parcel.readInt(),
                windSpeed = parcel.readFloat(),
                pressure = parcel.readFloat(),
                humidity = parcel.readInt(),
                code = WeatherCode.valueOf(parcel.readString()!!),
                maxTemperature = parcel.readFloat(),
                minTemperature = parcel.readFloat(),
                rainChance = parcel.readInt(),
                rain = parcel.readFloat(),
                clouds = parcel.readInt(),
                uvIndex = parcel.readInt(),
                feelsLike = if (parcel.readInt() == 0) null else parcel.readFloat()
            )
        }

        override fun newArray(size: Int): Array<WeatherDailyForecast?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WeatherDailyForecast> = Creator()
    }
}
