package org.lansaza.lib.weather;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.lansaza.lib.KConfig;
import org.lansaza.lib.KLog;
import org.lansaza.lib.location.KLocation;
import org.lansaza.lib.options.WeatherSource;
import org.lansaza.lib.utils.UnitHelper;

/**
 * Weather information holder
 */
public class KWeather implements Parcelable {
    private static final String TAG = KLog.makeLogTag(KWeather.class);

    @SerializedName("last_attempt")
    private long mLastAttempt = 0;

    @SerializedName("last_update")
    private long mLastUpdate = 0;

    @SerializedName("latitude")
    private double mLatitude = 0;

    @SerializedName("longitude")
    private double mLongitude = 0;

    @SerializedName("provider")
    private WeatherSource mSource = WeatherSource.OWM;

    @SerializedName("language")
    private String mLang = "";

    @SerializedName("location_id")
    private String mLocationId = "";

    @SerializedName("forecast")
    private WeatherForecast[] mForecast = new WeatherForecast[0];

    @SerializedName("current")
    private WeatherCurrent mCurrent = new WeatherCurrent();

    public KWeather() {
    }

    protected KWeather(Parcel in) {
        mLastUpdate = in.readLong();
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
        mSource = (WeatherSource) in.readValue(WeatherSource.class.getClassLoader());
        mLang = in.readString();
        mForecast = in.createTypedArray(WeatherForecast.CREATOR);
        mCurrent = (WeatherCurrent) in.readValue(WeatherCurrent.class.getClassLoader());
        mLocationId = in.readString();
    }

    /**
     * Get weather for the current location (or default)
     * @param context the current context
     * @param location the target location
     * @return true once the weather has been updated
     * @throws WeatherException if we cannot update the weather.
     */
    public boolean update(Context context, KLocation location) throws WeatherException {
        long now = System.currentTimeMillis();
        mLastAttempt = now;
        WeatherSource source = KConfig.getInstance(context).getWeatherSource();
        WeatherProvider provider = source.getProvider();
        String lang = KConfig.getInstance(context).getLanguage();
        try {
            provider.update(context, lang, location, this);
            mLastUpdate = now;
            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();
            mSource = source;
            mLang = lang;
            KLog.i(TAG, "Weather for %s updated in %dms to %s", location, (System.currentTimeMillis() - now), mCurrent);
            return true;
        } catch(Exception e) {
            throw new WeatherException(e);
        }
    }

    /**
     * @return true if we need to update the current weather
     */
    public boolean needsUpdate(Context context, KLocation location) {
        KConfig config = KConfig.getInstance(context);
        WeatherSource source = config.getWeatherSource();
        String lang = config.getLanguage();
        long now = System.currentTimeMillis();
        long lastAttemptDelta = (now - mLastAttempt);
        if (lastAttemptDelta < (15 * 60 * 1000)) { // at least 15min between attempts
            return false;
        }
        long lastUpdateDelta = (now - mLastUpdate);
        long maxDelta = config.getNetworkUpdateInterval();
        double maxDistance = UnitHelper.getMaxDistance(getLatitude(), location.getLatitude(), getLongitude(), location.getLongitude());
        boolean needsUpdate = lastUpdateDelta > maxDelta ||
                maxDistance > 10d ||
                !mSource.equals(source) ||
                !mLang.equals(lang);
        if (needsUpdate) {
            KLog.d(TAG, "Weather update delta:%d>%d, distance:%f>10km, source:%s->%s, lang:%s->%s",
                    lastUpdateDelta, maxDelta,
                    maxDistance,
                    mSource, source,
                    mLang, lang);
        }
        return needsUpdate;
    }

    /**
     * @return true if the object is positively parsed
     */
    public boolean isValid() {
        return mCurrent != null &&
               mCurrent.getTemperature() != -2.1474836E09F;
    }

    /**
     * @param dtz (optional) target DateTimeZone
     * @return latest update time
     */
    public DateTime getLastUpdate(DateTimeZone dtz) {
        return new DateTime(mLastUpdate, DateTimeZone.UTC).toDateTime(dtz);
    }

    public String getLastUpdateProvider(Context context) {
        return mSource.label(context);
    }

    /**
     * @return the current conditions
     */
    public WeatherCurrent getCurrent() {
        return mCurrent;
    }

    /** Get a forecast
     * @param day     the number associated with the day
     * @return        the WeatherForecast for this day
     * @throws        ArrayIndexOutOfBoundsException if the day is out of range
     */
    public WeatherForecast getForecast(int day ) throws ArrayIndexOutOfBoundsException
    {
        return mForecast[day];
    }


    /**
     * @return the number of forecast open to this object
     */
    public int getForecastCount() {
        return mForecast.length;
    }

    /**
     * Get the latitude
     * @return latitude
     */
    public double getLatitude() {
        return mLatitude;
    }

    /**
     * Get the longitude
     * @return longitude
     */
    public double getLongitude() {
        return mLongitude;
    }

    /**
     * Get the location for this weather
     * @return the location id
     */
    public String getLocationId() {
        return mLocationId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mLastUpdate);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeValue(mSource);
        dest.writeString(mLang);
        dest.writeTypedArray(mForecast, 0);
        dest.writeValue(mCurrent);
        dest.writeString(mLocationId);
    }

    /**
     * @param mCurrent the mCurrent to set
     */
    protected void setCurrent(WeatherCurrent mCurrent) {
        this.mCurrent = mCurrent;
    }

    /**
     * @param mForecast the mForecast to set
     */
    protected void setForecast(WeatherForecast[] mForecast) {
        this.mForecast = mForecast;
    }

    /**
     * @param mLocationId set a location id
     */
    protected void setLocationId(String mLocationId) {
        this.mLocationId = mLocationId;
    }

    public static final Parcelable.Creator<KWeather> CREATOR = new Parcelable.Creator<KWeather>() {
        public KWeather createFromParcel(Parcel source) {
            KLog.d(TAG, "Created new Weather from parcel");
            return new KWeather(source);
        }

        public KWeather[] newArray(int size) {
            return new KWeather[size];
        }
    };

}
