/*
 * Holds one place, either a device fix or a chosen point, with its address, weather, air quality,
 * time zone id and the time of the last update. It converts to and from JSON through Gson and to
 * and from a Parcel. Coordinates are rounded to four decimals whenever they are set, and the
 * matching methods compare against values rounded the same way. The update methods refuse to run
 * without coordinates, fetch only when forced or when the held data asks for it, and record
 * successes in ContentFlags. Per-day astronomical data is cached in a map that is neither
 * serialized nor parceled.
 */
package org.lansaza.lib.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.lansaza.config.LocaleSettings;
import org.lansaza.config.WeatherPrefs;
import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.AppSettings;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.analytics.AnalyticsEventBuilder;
import org.lansaza.lib.analytics.GroupEventLogger;
import org.lansaza.lib.aqi.AqData;
import org.lansaza.lib.aqi.AqException;
import org.lansaza.lib.aqi.AqSource;
import org.lansaza.lib.aqi.AqUpdateRequest;
import org.lansaza.lib.options.LocationPreference;
import org.lansaza.lib.remoteconfig.ConfigCache;
import org.lansaza.lib.utils.UnitHelper;
import org.lansaza.lib.weather.WeatherData;
import org.lansaza.lib.weather.WeatherException;

public class LocationData implements Parcelable
{
    private static final String LOG_TAG = AppLogger.tagFor(LocationData.class);

    @SerializedName("latitude")
    private double latitude = 0;

    @SerializedName("longitude")
    private double longitude = 0;

    @SerializedName("altitude")
    private double altitude = 0;

    @SerializedName("accuracy")
    private float accuracy = 0;

    @SerializedName("bearing")
    private float bearing = 0;

    @SerializedName("speed")
    private float speed = 0;

    /**
     * Stored in JSON under the key "type" and in the parcel as one byte. Being final, it is fixed
     * when the object is created.
     */
    @SerializedName("type")
    private final boolean real;

    @SerializedName("address")
    private AddressData address;

    @SerializedName("weather")
    private WeatherData weather;

    @SerializedName("air_quality")
    private AqData airQuality;

    /**
     * Resolved lazily from timezoneId by getTimeZone. setCoordinates resets it to null so the new
     * id is resolved.
     */
    private transient DateTimeZone timeZone = null;

    /**
     * An empty or null id makes getTimeZone use the device default zone.
     */
    @SerializedName("timezone")
    private String timezoneId = "";

    /**
     * Milliseconds of the last update; 0 means never updated. It feeds the speed estimate, equals,
     * isBetterThan and toDateTime.
     */
    @SerializedName("timestamp")
    private long timestamp = 0;

    /**
     * One AstronomicalData per calendar day, keyed by year*1000 + dayOfYear. Entries are never removed.
     */
    private transient HashMap<Integer, AstronomicalData> astroCache;

    public LocationData(boolean real)
    {
        this.real = real;
    }

    /**
     * Rounds to four decimal places. For example, -120.504673874 × 10000 is -1205046.7387, which
     * Math.round turns into -1205047, giving -120.5047.
     */
    private double roundCoordinate(double input)
    {
        return (double) Math.round(input * 10000f) / 10000d;
    }

    /**
     * Any parse exception is logged with the input text and turned into a null return, so callers
     * must check for null.
     */
    @Nullable
    public static LocationData fromJson(String json)
    {
        LocationData output = null;
        try
        {
            output = AppEnvironment.getGson().fromJson(json, LocationData.class);
        }
        catch (Exception e)
        {
            AppLogger.errorWithException(LOG_TAG, "Error parsing location data from json: "  + json, e);
        }
        return output;
    }

    public void updateFromLocation(Location location)
    {
        // Speed is worked out before latitude and longitude are overwritten, because the estimate
        // needs the previous fix. A previous fix with latitude 0 or longitude 0 skips the
        // estimate.
        final long now = System.currentTimeMillis();
        // Without a reported speed and with a previous fix, speed is estimated as 1000 * distance
        // / elapsed seconds. For example, dist 0.5 over 10 s gives 50. If no time has passed since
        // the previous fix, the location's own speed value is used instead.
        if (!location.hasSpeed() && latitude != 0 && longitude != 0 && timestamp != 0 && now > timestamp)
        {
            double dist = UnitHelper.haversineDistance(latitude, location.getLatitude(), longitude, location.getLongitude());
            double duration = (now - timestamp) / 1000d;
            speed = (float) (1000 * dist / duration);
        }
        else
        {
            speed = location.getSpeed();
        }
        // When the fix does not report altitude, accuracy or bearing, the previous values are
        // kept.
        altitude = location.hasAltitude() ? location.getAltitude() : altitude;
        accuracy = location.hasAccuracy() ? location.getAccuracy() : accuracy;
        bearing = location.hasBearing() ? location.getBearing() : bearing;
        // Rounding here keeps later exact comparisons in matchesLocation and
        // matchesLocationOptions consistent.
        latitude = roundCoordinate(location.getLatitude());
        longitude = roundCoordinate(location.getLongitude());
        timestamp = now;
    }

    public String toJson()
    {
        return AppEnvironment.getGson().toJson(this);
    }

    public void updateAddress(Context context, ConfigCache apiKeysProvider, boolean force, @Nullable ContentFlags contentFlags) throws LocationException {
        if (!hasCoordinates()) {
            throw new LocationException("Location not detected correctly, please enable GPS/Network positioning");
        }
        // getAddress never returns null, so the need-for-update check always has an object to ask.
        // The flag is added only when the fetch reports success and a flags object was given.
        if (force || getAddress().needsUpdate(context, this)) {
            if (getAddress().fetchAddress(context, apiKeysProvider, this) && contentFlags != null) {
                contentFlags.addFlags(ContentFlags.FLAG_LOCATION);
            }
        }
    }

    public void updateAirQuality(Context context, ConfigCache apiKeysProvider, boolean force, @Nullable ContentFlags contentFlags, long timeoutMins) throws AqException {
        if (!hasCoordinates()) {
            throw new AqException("Location not detected correctly, please enable GPS/Network positioning");
        }

        // Before fetching, the update time of the held data is set to now, so that time advances
        // even if the new result is later discarded.
        if (force || getAirQuality() == null || getAirQuality().needsUpdate(context, this, timeoutMins)) {
            final AppSettings appSettings = AppSettings.getInstance(context);
            if (airQuality != null) {
                airQuality.setUpdateTime(System.currentTimeMillis());
            }
            final AqData result = appSettings.getAirQualityProvider().fetchAirQuality(context, apiKeysProvider,
                new AqUpdateRequest(latitude, longitude, LocaleSettings.Companion.get(context).getLanguage()));
            // The request is logged for every fetch, valid or not. It calls result.isValid(), so
            // the provider must return a non-null result.
            new GroupEventLogger(context, "api_request", "update_air").logEvent(bundle -> {
                bundle.putString("airquality_provider", WeatherPrefs.Statics.get(context).getAirQualitySource().toString());
                bundle.putString("airquality_flags", Boolean.toString(AppSettings.getInstance(context).getPresetFlags().needsAirQuality()));
                bundle.putString("airquality_timeout", timeoutMins + "mins");
                bundle.putString("airquality_force", Boolean.toString(force));
                bundle.putString("airquality_result", result.isValid() ? "VALID" : "ERROR");
                return null;
            });
            // A valid result always replaces the held data. An invalid result is stored only when
            // nothing valid is held.
            if (result.isValid()) {
                AppLogger.infoFormat(LOG_TAG, "AQ Data from %s level %s", result.getSource(), result.getLevel());
                final AqSource source = WeatherPrefs.Statics.get(context).getAirQualitySource();
                new AnalyticsEventBuilder(context, "provider_update")
                        .setItemId(source.label(context))
                        .setGroupId(source.label(context))
                        .setTransactionSuccess(true)
                        .logEvent();
                airQuality = result;
                if (contentFlags != null) {
                    contentFlags.addFlags(ContentFlags.FLAG_AIR_QUALITY);
                }
            } else if (getAirQuality() != null && getAirQuality().isValid()) {
                // Keep current valid airquality data
            } else {
                // Replace current aq data with the result, which may be invalid
                airQuality = result;
            }
        }
    }

    public void updateWeather(Context context, ConfigCache apiKeysProvider, boolean force, @Nullable ContentFlags contentFlags, long timeoutMins)
            throws WeatherException {
        if (!hasCoordinates()) {
            throw new WeatherException("Location not detected correctly, please enable GPS/Network positioning");
        }
        // getWeather creates an empty WeatherData if needed, and update changes that object in
        // place. The flag and the log entry happen only when update returns true.
        if (force || getWeather().shouldUpdate(context, this, timeoutMins)) {
            if (getWeather().update(context, apiKeysProvider, this)) {
                if (contentFlags != null) {
                    contentFlags.addFlags(ContentFlags.FLAG_WEATHER);
                }
                new GroupEventLogger(context, "api_request", "update_weather").logEvent(bundle -> {
                    bundle.putString("weather_provider", WeatherPrefs.Statics.get(context).getProviderName());
                    bundle.putString("weather_flags", Boolean.toString(AppSettings.getInstance(context).getPresetFlags().needsWeather()));
                    bundle.putString("weather_timeout", timeoutMins + "mins");
                    bundle.putString("weather_force", Boolean.toString(force));
                    bundle.putString("weather_result", contentFlags != null ? contentFlags.toString() : "NONE");
                    return null;
                });
            }
        }
    }

    /**
     * Exact double equality works here because both sides pass through the same four-decimal
     * rounding.
     */
    public boolean matchesLocation(@NonNull Location location)
    {
        return latitude == roundCoordinate(location.getLatitude()) &&
                longitude == roundCoordinate(location.getLongitude());
    }

    public boolean matchesLocationOptions(@NonNull LocationPreference locationPrefs) {
        // A device-fix location matches any GPS preference whatever its coordinates or zone.
        if (isReal() && locationPrefs.isGPS()) {
            return true;
        }
        boolean hasLatitude = latitude == roundCoordinate(locationPrefs.getLatitude());
        boolean hasLongitude = longitude == roundCoordinate(locationPrefs.getLongitude());
        // The zones match only if both ids are null or both are equal strings, so an empty id and
        // a null id do not match.
        boolean hasTimezoneId = (timezoneId == null && locationPrefs.getTimezoneId() == null) ||
                (timezoneId != null && timezoneId.equals(locationPrefs.getTimezoneId()));
        return hasLatitude && hasLongitude && hasTimezoneId;
    }

    @Override
    public boolean equals(@Nullable Object obj)
    {
        // Weather, address and air quality are compared by reference, not by content. Speed,
        // accuracy, bearing, the real flag and the zone are not compared.
        if (obj == null) {
            return false;
        }
        if (obj instanceof LocationData) {
            LocationData otherLocationData = (LocationData) obj;
            if (otherLocationData.timestamp != timestamp){
                return false;
            }
            if (otherLocationData.latitude != latitude) {
                return false;
            }
            if (otherLocationData.longitude != longitude) {
                return false;
            }
            if (otherLocationData.altitude != altitude) {
                return false;
            }
            if (otherLocationData.weather != weather) {
                return false;
            }
            if (otherLocationData.address != address) {
                return false;
            }
            //noinspection RedundantIfStatement
            if (otherLocationData.airQuality != airQuality) {
                return false;
            }
            return true;
        }
        return false;
    }

    @NonNull
    public AddressData getAddress()
    {
        // Created empty on first access, so callers never see null. hasCompleteData still reads
        // the raw field.
        if (address == null) {
            address = new AddressData();
        }
        return address;
    }

    @Nullable
    public AqData getAirQuality() {
        return airQuality;
    }

    public double getAltitude()
    {
        return altitude;
    }

    /**
     * The lock is the static LOG_TAG string, so it is shared by every instance. Each call runs
     * updateLocation, so a cached day is recomputed if this location moved or changed zone. The time
     * of the first request for a day is the one kept.
     */
    @SuppressLint("UseSparseArrays")
    public AstronomicalData getAstronomicalData(DateTime time)
    {

        // dayOfYear is never above 366, so day 45 of year Y gives Y*1000 + 45 and different years
        // never collide. The year and day are taken in time's own zone.
        int key = time.getYear()*1000 + time.getDayOfYear();
        synchronized (LOG_TAG)
        {
            if (astroCache == null)
            {
                astroCache = new HashMap<>();
            }
            if (!astroCache.containsKey(key))
            {
                astroCache.put(key, new AstronomicalData(time));
            }
            AstronomicalData data = Objects.requireNonNull(astroCache.get(key));
            data.updateLocation(this);
            return data;
        }
    }

    /**
     * The current moment, expressed in this location's zone.
     */
    public DateTime getDateTime()
    {
        return new DateTime(getTimeZone());
    }

    public double getLatitude()
    {
        return latitude;
    }
    public double getLongitude()
    {
        return longitude;
    }

    public float getSpeed()
    {
        return speed;
    }

    public DateTime toDateTime(DateTimeZone zone)
    {
        // The UTC zone only anchors the millisecond value before it is converted to the given
        // zone. A timestamp of 0 gives the epoch.
        return new DateTime(timestamp, DateTimeZone.UTC).withZone(zone);
    }

    public DateTimeZone getTimeZone()
    {
        if (timeZone == null)
        {
            if (!TextUtils.isEmpty(timezoneId))
            {
                try {
                    // DateTimeZone.forID throws for an unknown id. The fallback is then cached, so
                    // the error is logged once per resolution.
                    timeZone = DateTimeZone.forID(timezoneId);
                } catch (Exception e) {
                    AppLogger.error(LOG_TAG, "Invalid timezone id: " + timezoneId);
                    timeZone = DateTimeZone.getDefault();
                }
            }
            else
            {
                timeZone = DateTimeZone.getDefault();
            }
        }
        return timeZone;
    }

    @NonNull
    @Override
    public String toString() {
        // Locale.US keeps the decimal point a '.' whatever the device locale; %f prints six
        // decimals.
        return String.format(Locale.US, "%f/%f", this.latitude, this.longitude);
    }


    @NonNull
    public WeatherData getWeather()
    {
        if (weather == null) {
            weather = new WeatherData();
        }
        return weather;
    }

    public boolean hasCompleteData() {
        // Needs both latitude and longitude to be non-zero, which is stricter than hasCoordinates.
        // It also needs a city in the address and current weather conditions.
        return (latitude != 0 && longitude != 0 && address != null && address.hasCity() &&
                weather != null && weather.hasCurrent());
    }

    public boolean hasCoordinates()
    {
        // Only the exact point 0,0 counts as having no coordinates.
        return (latitude != 0 || longitude != 0);
    }

    // Parcelable
    public static final Parcelable.Creator<LocationData> CREATOR = new Parcelable.Creator<LocationData>() {
        @Override
        public LocationData createFromParcel(Parcel in)
        {
            return new LocationData(in);
        }

        @Override
        public LocationData[] newArray(int size) {
            return new LocationData[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // The write order must match the reading order in the Parcel constructor. The transient
        // zone and the astronomical cache are not written.
        out.writeByte((byte) (real ? 1 : 0));
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeDouble(altitude);
        out.writeFloat(accuracy);
        out.writeFloat(bearing);
        out.writeFloat(speed);
        out.writeValue(address);
        out.writeValue(weather);
        out.writeValue(airQuality);
        out.writeString(timezoneId);
        out.writeLong(timestamp);
    }

    public boolean isReal()
    {
        return real;
    }

    /**
     * The checks run in order: a missing or incomplete other loses, an incomplete this loses, an
     * equal object is not better, and otherwise the newer timestamp wins. Equal timestamps favour
     * this object.
     */
    public boolean isBetterThan(@Nullable LocationData other) {
        if (other == null) {
            return true;
        }
        if (!other.hasCompleteData()) {
            return true;
        }
        if (!hasCompleteData()) {
            return false;
        }
        if (other.equals(this)) {
            return false;
        }
        return this.timestamp >= other.timestamp;
    }

    /**
     * Motion fields are reset to zero and the cached zone is cleared so the new id is resolved.
     * Address, weather and air quality are kept as they are.
     */
    public void setCoordinates(double latitude, double longitude, String timeZoneId) {
        this.latitude = roundCoordinate(latitude);
        this.longitude = roundCoordinate(longitude);
        this.altitude = 0;
        this.accuracy = 0;
        this.bearing = 0;
        this.speed = 0;
        this.timezoneId = timeZoneId;
        this.timeZone = null;
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them.
     */
    protected LocationData(Parcel in) {
        real = in.readByte() != 0;
        latitude = in.readDouble();
        longitude = in.readDouble();
        altitude = in.readDouble();
        accuracy = in.readFloat();
        bearing = in.readFloat();
        speed = in.readFloat();
        address = (AddressData) in.readValue(AddressData.class.getClassLoader());
        weather = (WeatherData) in.readValue(WeatherData.class.getClassLoader());
        airQuality = (AqData) in.readValue(AqData.class.getClassLoader());
        timezoneId = in.readString();
        timestamp = in.readLong();
    }

}
