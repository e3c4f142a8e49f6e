/*
 * Adds a Celsius temperature to the fields of WeatherCondition and derives heat index and wind
 * chill from it on each call instead of storing them. Parcel reading and writing both handle the
 * superclass fields first and the temperature last. Those two orders must stay matched.
 */
package org.lansaza.lib.weather;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.lansaza.lib.utils.UnitHelper;

/**
 * Current weather conditions holder
 */
public class WeatherCurrent extends WeatherCondition {

    @SerializedName("temp")
    private float mTemp = Float.MIN_VALUE;

    public WeatherCurrent() {
        super();
    }

    protected WeatherCurrent(Parcel in) {
        super(in);
        mTemp = in.readFloat();
    }

    /**
     * @return the temp in celsius if available
     */
    public float getTemperature() {
        return mTemp;
    }

    /**
     * Sets the temperature.
     *
     * @param temp the tempC to set
     */
    public void setTemperature(float temp) {
        this.mTemp = temp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(mTemp);
    }

    @Override
    public String toString() {
        // The temperature is truncated, so the condition Clear at 21.7 prints as Clear 21C.
        return getCondition() + " " + (int) mTemp + "C";
    }

    /** Get heatIndex, if possible
     * @return     heatIndex
     */
    public float getHeatIndex() {
        // Recomputed on every call from the stored temperature and humidity.
        return UnitHelper.getHeatIndex(mTemp, getHumidity());
    }

    /** Get WindChill, if possible
     * @return     WindChill
     */
    public float getWindChill() {return UnitHelper.getWindChill( mTemp, getWindSpeed() ); }

    public static final Parcelable.Creator<WeatherCurrent> CREATOR = new Parcelable.Creator<WeatherCurrent>() {
        public WeatherCurrent createFromParcel(Parcel source) {
            return new WeatherCurrent(source);
        }

        public WeatherCurrent[] newArray(int size) {
            return new WeatherCurrent[size];
        }
    };

}
