package org.lansaza.api.weather.model

import android.os.Parcel
import android.os.Parcelable

/**
 * What a weather provider or plug-in is asked for: a position and the address found for it.
 * Crosses processes through IKustomWeatherService, so it is written field by field to a Parcel.
 */
class WeatherRequest private constructor(
    val latitude: Double,
    val longitude: Double,
    val lang: String,
    val countryCode: String,
    val country: String,
    val adminArea: String,
    val locality: String,
    val postalCode: String,
) : Parcelable {

    /** The place name to search for (the locality). */
    fun getLocation(): String = locality

    fun getRegion(): String = adminArea

    /** Language and country as one locale tag, e.g. "en_US"; the language alone without country. */
    fun getLocale(): String = if (countryCode.isEmpty()) lang else "${lang}_$countryCode"

    /** Locality, region and country, the empty ones left out: "Rome, Lazio, Italy". */
    fun getLocationId(): String = listOf(locality, adminArea, country).filter { it.isNotEmpty() }.joinToString(", ")

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
        dest.writeString(lang)
        dest.writeString(countryCode)
        dest.writeString(country)
        dest.writeString(adminArea)
        dest.writeString(locality)
        dest.writeString(postalCode)
    }

    class Builder {
        private var latitude = 0.0
        private var longitude = 0.0
        private var lang = ""
        private var countryCode = ""
        private var country = ""
        private var adminArea = ""
        private var locality = ""
        private var postalCode = ""

        fun latitude(latitude: Double) = apply { this.latitude = latitude }
        fun longitude(longitude: Double) = apply { this.longitude = longitude }
        fun lang(lang: String?) = apply { this.lang = lang.orEmpty() }
        fun countryCode(countryCode: String?) = apply { this.countryCode = countryCode.orEmpty() }
        fun country(country: String?) = apply { this.country = country.orEmpty() }
        fun adminArea(adminArea: String?) = apply { this.adminArea = adminArea.orEmpty() }
        fun locality(locality: String?) = apply { this.locality = locality.orEmpty() }
        fun postalCode(postalCode: String?) = apply { this.postalCode = postalCode.orEmpty() }

        fun build() = WeatherRequest(latitude, longitude, lang, countryCode, country, adminArea, locality, postalCode)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<WeatherRequest> {
            override fun createFromParcel(source: Parcel) = WeatherRequest(
                source.readDouble(),
                source.readDouble(),
                source.readString().orEmpty(),
                source.readString().orEmpty(),
                source.readString().orEmpty(),
                source.readString().orEmpty(),
                source.readString().orEmpty(),
                source.readString().orEmpty(),
            )

            override fun newArray(size: Int): Array<WeatherRequest?> = arrayOfNulls(size)
        }
    }
}
