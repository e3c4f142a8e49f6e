/*
 * Holds one reading's overall index and three pollutant values, named for Gson and packed into a
 * Parcel. The level is not stored but derived from the index on each call, so it always agrees
 * with the index.
 */
package org.lansaza.lib.aqi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One air quality reading: the overall index and the pollutants read at the station.
 */
public class AqInstant implements Parcelable {
    @SerializedName("index")
    private int index;
    @SerializedName("no2")
    private float no2;
    @SerializedName("pm10")
    private float pm10;
    @SerializedName("pm25")
    private float pm25;

    /**
     * Any int is accepted as the index; AqLevel.fromIndex turns a negative one into NA.
     */
    public AqInstant(int index, float no2, float pm10, float pm25) {
        this.index = index;
        this.no2 = no2;
        this.pm10 = pm10;
        this.pm25 = pm25;
    }

    /**
     * Reads the int index and then no2, pm10 and pm25 as floats, the same order writeToParcel
     * uses.
     */
    protected AqInstant(Parcel in) {
        index = in.readInt();
        no2 = in.readFloat();
        pm10 = in.readFloat();
        pm25 = in.readFloat();
    }

    public int getIndex() {
        return index;
    }

    /**
     * Example: index 120 falls in 101 to 150, giving UNHEALTHY_SENSITIVE.
     */
    public AqLevel getLevel() {
        return AqLevel.fromIndex(index);
    }

    public float getNo2() {
        return no2;
    }

    public float getPm10() {
        return pm10;
    }

    public float getPm25() {
        return pm25;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeFloat(no2);
        dest.writeFloat(pm10);
        dest.writeFloat(pm25);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AqInstant> CREATOR = new Creator<AqInstant>() {
        @Override
        public AqInstant createFromParcel(Parcel in) {
            return new AqInstant(in);
        }

        @Override
        public AqInstant[] newArray(int size) {
            return new AqInstant[size];
        }
    };
}
