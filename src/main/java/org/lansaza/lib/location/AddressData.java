/*
 * Holds a reverse-geocoded address for one coordinate pair. Gson stores it under the
 * @SerializedName keys, and it is passed between components as a Parcelable. needsUpdate weighs
 * the app's interval and distance settings and the selected geocoder source to decide whether a
 * new lookup is due, and fetchAddress performs that lookup, replacing the fields only after the
 * geocoder returns a result. Equality looks only at latitude and longitude, and the Parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package org.lansaza.lib.location;

import android.content.Context;
import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.lansaza.config.WeatherPrefs;
import org.lansaza.lib.AppSettings;
import org.lansaza.lib.Logger;
import org.lansaza.lib.geocode.ReverseGeocoder;
import org.lansaza.lib.options.ReverseGeocoderSource;
import org.lansaza.lib.remoteconfig.ConfigCache;
import org.lansaza.lib.utils.UnitHelper;

public class AddressData implements Parcelable {

    private static final String TAG = Logger.tagFor(AddressData.class);

    /**
     * Epoch milliseconds of the last successful fetchAddress. The default 0 makes the age in
     * needsUpdate very large.
     */
    @SerializedName("last_update")
    private long lastUpdate = 0;

    @SerializedName("latitude")
    private double latitude = 0;
    @SerializedName("longitude")
    private double longitude = 0;

    /**
     * The string fields start empty so that an instance which was never fetched reports no country
     * or city.
     */
    @SerializedName("country")
    private String country = "";
    @SerializedName("country_code")
    private String countryCode = "";
    @SerializedName("postal_code")
    private String postalCode = "";
    @SerializedName("admin_area")
    private String adminArea = "";
    @SerializedName("locality")
    private String locality = "";
    @SerializedName("sub_locality")
    private String subLocality = "";
    @SerializedName("address")
    private String address = "";

    /**
     * Holds the name() of the ReverseGeocoderSource that produced the data. Any other value,
     * including the initial empty string, fails the source check in needsUpdate.
     */
    @SerializedName("source")
    private String source = "";

    protected AddressData() {

    }

    /**
     * Turns a missing geocoder field into an empty string, so hasCountry and similar checks treat
     * absent and blank the same way.
     */
    private static String orEmpty(String value) {
        return (value != null ? value : "");
    }

    public String getAddress() {
        return address;
    }

    public String getAdminArea() {
        return adminArea;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads lastUpdate as a UTC instant and re-expresses the same instant in the given zone; only
     * the displayed fields change, not the moment.
     */
    public DateTime getLastUpdateTime(DateTimeZone sourceTimeZone) {
        return new DateTime(lastUpdate, DateTimeZone.UTC).withZone(sourceTimeZone);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Two addresses for the same coordinates are equal even if their text fields or source
        // differ.
        if ((obj instanceof AddressData)) {
            return latitude == ((AddressData) obj).latitude
                    && longitude == ((AddressData) obj).longitude;
        }
        return false;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLocality() {
        return locality;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getSubLocality() {
        return subLocality;
    }

    public boolean hasCountry() {
        return country != null && !country.isEmpty();
    }

    public boolean hasCity() {
        return locality != null && !locality.isEmpty();
    }

    /**
     * Compares the time since the last fetch with getLocationIntervalMs, and the great-circle
     * distance from the stored coordinates to currentLocation with getLocationDistanceThreshold.
     * It then logs the decision together with both comparisons, the ages shown in minutes.
     */
    protected boolean needsUpdate(Context context, LocationData currentLocation) {
        AppSettings appConfig = AppSettings.getInstance(context);
        long maxTime = appConfig.getLocationIntervalMs();
        float maxDistance = appConfig.getLocationDistanceThreshold();
        long age = System.currentTimeMillis() - lastUpdate;
        double distance = UnitHelper.haversineDistance(getLatitude(), currentLocation.getLatitude(),
                getLongitude(), currentLocation.getLongitude());
        ReverseGeocoderSource source = WeatherPrefs.Statics.get(context).getReverseGeocoder();
        // Age and distance must both exceed their limits; a changed geocoder source forces an
        // update by itself. For example, with age 40 min against a 30 min limit but a distance of
        // 0.5 against a limit of 1, no update is needed unless the source changed.
        boolean needUpdate = (age > maxTime && distance > maxDistance) || !source.name().equals(this.source);

        Logger.log(needUpdate ? 4 : 3, TAG, String.format(Locale.US,
                "Address update: %b src:%s!=%s [delta %dm>%dm AND dst %f>%fkm]",
                needUpdate, source, this.source, (age / 1000 / 60), (maxTime / 1000 / 60), distance, maxDistance), null);

        return needUpdate;
    }

    /**
     * Looks up the location's coordinates with the geocoder selected in the preferences. The
     * method either returns true or throws GeocodeException, and it never returns false.
     */
    protected boolean fetchAddress(Context context, ConfigCache configCache, LocationData location) throws GeocodeException {

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        ReverseGeocoderSource source = WeatherPrefs.Statics.get(context).getReverseGeocoder();

        Address address;
        // An IllegalArgumentException from the geocoder is rethrown as GeocodeException, so
        // callers deal with a single failure type.
        try {
            address = ReverseGeocoder.geocodeBySource(context, configCache, latitude, longitude, source);
        } catch (IllegalArgumentException e) {
            throw new GeocodeException(e.getMessage());
        }

        if (address == null) {
            throw new GeocodeException("Geocoder returned an empty address for: " + location);
        }

        // Fields are assigned only after both failure checks. A failed lookup therefore leaves the
        // previous address, coordinates and timestamp untouched, and the next needsUpdate still
        // sees the old age.
        this.latitude = latitude;
        this.longitude = longitude;
        this.source = source.name();

        this.country = orEmpty(address.getCountryName());
        this.countryCode = orEmpty(address.getCountryCode());
        this.postalCode = orEmpty(address.getPostalCode());
        this.address = orEmpty(address.getAddressLine(0));
        this.adminArea = orEmpty(address.getAdminArea());
        // Locality and sub-locality come from the geocoder's place and neighbourhood picks instead
        // of orEmpty on a single Address field.
        this.locality = ReverseGeocoder.pickPlaceName(address);
        this.subLocality = ReverseGeocoder.pickNeighborhoodName(address);
        // The timestamp is set last, after all fields are filled, and marks the moment of this
        // fetch.
        this.lastUpdate = System.currentTimeMillis();

        return true;
    }

    /**
     * Writes address before source and source before subLocality; this order must match the Parcel
     * constructor, or the strings land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(lastUpdate);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(country);
        dest.writeString(countryCode);
        dest.writeString(postalCode);
        dest.writeString(adminArea);
        dest.writeString(locality);
        dest.writeString(address);
        dest.writeString(source);
        dest.writeString(subLocality);
    }

    /**
     * Reads fields in the same order that writeToParcel writes them. Any field added to one method
     * must be added at the same position in the other.
     */
    protected AddressData(Parcel in) {
        this.lastUpdate = in.readLong();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.country = in.readString();
        this.countryCode = in.readString();
        this.postalCode = in.readString();
        this.adminArea = in.readString();
        this.locality = in.readString();
        this.address = in.readString();
        this.source = in.readString();
        this.subLocality = in.readString();
    }

    /**
     * Parcelable factory that rebuilds an instance through the Parcel constructor and allocates
     * typed arrays.
     */
    public static final Creator<AddressData> CREATOR = new Creator<AddressData>() {
        @Override
        public AddressData createFromParcel(Parcel source) {
            return new AddressData(source);
        }

        @Override
        public AddressData[] newArray(int size) {
            return new AddressData[size];
        }
    };
}
