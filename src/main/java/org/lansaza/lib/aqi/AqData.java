/*
 * Holds one provider's air quality result for a position, with the times it was fetched and
 * collected, and carries it between Android components through a Parcel. Gson fills the fields by
 * their serialized names. The parcel constructor must read fields in exactly the order
 * writeToParcel writes them, and the nested reading travels as its own Parcelable.
 */
package org.lansaza.lib.aqi;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.lansaza.lib.AppSettings;
import org.lansaza.lib.location.LocationData;
import org.lansaza.lib.utils.UnitHelper;

/**
 * Air quality at a position as a provider reported it. Data without a reading is not valid and
 * only kept while nothing better is held.
 */
public class AqData implements Parcelable {
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("source")
    private String source;
    @SerializedName("station")
    private String station;
    @SerializedName("update_time")
    private long updateTime;
    @SerializedName("collect_time")
    private long collectTime;
    @SerializedName("instant")
    private AqInstant instant;

    /**
     * The instant may be null; such data reports isValid() as false and getLevel() as NA.
     */
    public AqData(double latitude, double longitude, String source, String station, long updateTime,
                  long collectTime, @Nullable AqInstant instant) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.source = source;
        this.station = station;
        this.updateTime = updateTime;
        this.collectTime = collectTime;
        this.instant = instant;
    }

    /**
     * Reads two doubles, two strings, two longs, then the reading, mirroring writeToParcel;
     * changing the order on one side only would misread every later field.
     */
    protected AqData(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        source = in.readString();
        station = in.readString();
        updateTime = in.readLong();
        collectTime = in.readLong();
        instant = in.readParcelable(AqInstant.class.getClassLoader());
    }

    /**
     * Stale after timeoutMins since the last update, or once the location moved farther than the
     * air quality distance threshold (km) from where the data was fetched.
     */
    public boolean needsUpdate(Context context, LocationData location, long timeoutMins) {
        // Worked example: with timeoutMins 30 the limit is 1,800,000 ms, so data updated 31
        // minutes ago (age 1,860,000 ms) is stale and the distance is never checked.
        long age = System.currentTimeMillis() - updateTime;
        if (age > timeoutMins * DateUtils.MINUTE_IN_MILLIS) {
            return true;
        }
        // The distance check runs only while the data is still fresh by time, comparing the stored
        // fetch position with the current location.
        double distance = UnitHelper.haversineDistance(latitude, location.getLatitude(),
                longitude, location.getLongitude());
        return distance > AppSettings.getInstance(context).getAqiDistanceThreshold();
    }

    public boolean isValid() {
        return instant != null;
    }

    @Nullable
    public AqInstant getInstant() {
        return instant;
    }

    /**
     * NA stands in when no reading is held, so callers always get a level without a null check.
     */
    public AqLevel getLevel() {
        return instant != null ? instant.getLevel() : AqLevel.NA;
    }

    public String getSource() {
        return source;
    }

    public String getStation() {
        return station;
    }

    /**
     * The only field that can change after construction; a later needsUpdate measures age from
     * this value.
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public DateTime getUpdateTime(DateTimeZone zone) {
        return new DateTime(updateTime, zone);
    }

    /**
     * Null when the provider gave no collection time.
     */
    @Nullable
    public DateTime getCollectTime(DateTimeZone zone) {
        // A collect time of 0, which the WAQI provider stores when the feed has no time, maps to
        // null here.
        return collectTime > 0 ? new DateTime(collectTime, zone) : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(source);
        dest.writeString(station);
        dest.writeLong(updateTime);
        dest.writeLong(collectTime);
        // The reading is written last with the caller's flags; a null reading is written as null
        // and read back as null.
        dest.writeParcelable(instant, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances through the parcel constructor.
     */
    public static final Creator<AqData> CREATOR = new Creator<AqData>() {
        @Override
        public AqData createFromParcel(Parcel in) {
            return new AqData(in);
        }

        @Override
        public AqData[] newArray(int size) {
            return new AqData[size];
        }
    };
}
