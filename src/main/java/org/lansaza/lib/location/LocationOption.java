package org.lansaza.lib.location;

import android.content.Context;
import android.location.Address;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.TimeZone;

import k.a.a.b.e_2;

import org.lansaza.engine.R;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;
import org.lansaza.lib.geocode.GeocoderUtils;

/**
 * Class abstraction of a location
 */
public class LocationOption {

    private static final String TAG = KLog.makeTag(LocationOption.class);

    @SerializedName("name")
    private String name;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("timezoneid")
    private String timeZoneId;
    /**
     * Transient, so Gson neither writes nor reads it. It defaults to true and is set false by
     * every factory except the fallback in fromPreference.
     */
    private transient boolean gps = true;

    /**
     * Used by Gson and by the factories. An instance left as constructed is the GPS option.
     */
    private LocationOption() {
    }

    /**
     * Unserialize a LocationOption from json
     *
     * @param json the json value to unserialize
     * @return a new {@link LocationOption} instance
     */
    public static LocationOption fromPreference(String json) {
        // Empty JSON, unparsable JSON or JSON that decodes to null all fall back to a GPS option
        // instead of failing.
        if (!TextUtils.isEmpty(json)) {
            try {
                LocationOption location = KEnv.getGson().fromJson(json, LocationOption.class);
                if (location != null) {
                    // gps is transient, so it has to be set here after decoding.
                    location.gps = false;
                    return location;
                }
            } catch (Exception e) {
                KLog.warning(TAG, "Unable to unserialize location preference: " + json);
            }
        }
        return new LocationOption();
    }

    /**
     * Get the location option based on location string (City, Country)
     * @param context the context handle
     * @param location the location string
     * @return a new {@link LocationOption} instance, null if location was not found
     */
    public static LocationOption fromQuery(Context context, String location) {
        try {
            Address address = GeocoderUtils.geocodeAddress(context, location);
            // When geocoding gives no locality, a reverse lookup on its coordinates replaces the
            // whole address.
            if (TextUtils.isEmpty(address.getLocality())) {
                // Try reverse lookup to complete
                try {
                    address = GeocoderUtils.reverseGeocode(context, address.getLatitude(), address.getLongitude());
                } catch (Exception ignored) {
                    // If the reverse lookup fails, locality and country are taken from the query
                    // text itself.
                    address.setLocality(e_2.b(location, ",.*", ""));
                    address.setCountryName(e_2.b(location, ".*,", ""));
                }
            }
            if (address != null) {
                return fromAddress(context, address, null);
            }
        } catch (Exception e) {
            KLog.error(TAG, "Unable to lookup for location: " + location, e);
        }
        // Any failure, including no match, yields null.
        return null;
    }

    /**
     * Get the location option based on an Address object
     * @param context the context handle
     * @param address the address object
     * @param timeZone timezone
     * @return a new {@link LocationOption} instance
     */
    public static LocationOption fromAddress(Context context, Address address, TimeZone timeZone) {
        LocationOption location = new LocationOption();
        location.gps = false;
        location.name = GeocoderUtils.formatAddress(address);
        location.latitude = address.getLatitude();
        location.longitude = address.getLongitude();

        // Without an explicit zone, the zone id comes from a time zone lookup of the coordinates.
        if (timeZone == null) {
            location.timeZoneId = org.lansaza.lib.utils.GeocoderUtils.findTimezoneId(context, location.getLatitude(), location.getLongitude());
        } else {
            location.timeZoneId = timeZone.getID();
        }

        return location;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public boolean isGps() {
        return gps;
    }

    /**
     * Serialize as JSON
     * @return a string containing a JSON
     */
    public String toJson() {
        return KEnv.getGson().toJson(this, LocationOption.class);
    }

    @Override
    public String toString() {
        return gps ? "GPS" : name;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Get the name of a default location, and an index of 0 is not valid
     * @param context call context
     * @param index location index
     * @return string containing the name
     */
    public static String getDefaultLocationName(Context context, int index) {
        // Only indexes 1 to 3 map to names. Any other index, including 0, returns an empty string.
        if (index == 1) {
            return context.getString(R.string.default_location1);
        } else if (index == 2) {
            return context.getString(R.string.default_location2);
        } else if(index == 3) {
            return context.getString(R.string.default_location3);
        } else {
            return "";
        }
    }
}
