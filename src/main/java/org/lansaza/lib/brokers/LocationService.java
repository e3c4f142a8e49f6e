/*
 * Keeps a map of KLocation entries, keyed either by the automatic type or by rounded coordinates,
 * restores it from the service cache and serializes it back. Positions passed to a(Location), or
 * read in onConnected, go into the automatic entry. getLocation and hasLocation resolve a slot
 * index through KConfig location options. getOrCreateLocation creates entries on demand and turns
 * on automatic tracking, which onEnabledChanged then uses to set up the location request. refresh
 * updates the entries of up to four slots and drops entries unused for 48 hours, with map
 * creation, restore and cleanup synchronized on the static TAG string so the lock is shared by
 * every instance.
 */
package org.lansaza.lib.brokers;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.p;
import com.google.android.gms.common.api.q;
import com.google.android.gms.common.api.r;
import com.google.android.gms.common.api.t;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.f;
import com.google.android.gms.location.h;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.lansaza.lib.KConfig;
import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.location.KLocation;
import org.lansaza.lib.location.KLocationType;
import org.lansaza.lib.location.LocationOption;

public class LocationService extends KService
        implements r, t, f {

    private static final String TAG = KLog.makeLogTag(LocationService.class);
    private p mGoogleApiClient;
    private HashMap<String, KLocation> mLocationCache;

    private Type mCacheType = new TypeToken<HashMap<String, KLocation>>() {}.b();


    private boolean mAutomaticLocationEnabled = false;

    private LocationRequest mLocationRequest = LocationRequest.a();



    /**
     * Creates an instance of the service and connects the location client
     */
    public LocationService(KServiceManager kServiceManager, ServiceType serviceType) {
        super(kServiceManager, serviceType);

        // Builds the client with h.a and passes this instance as both r and t, then calls b() only
        // when neither d() nor e() returns true; VerifyError and IllegalArgumentException from
        // that call are swallowed so the service is still created.
        mGoogleApiClient = new q(getContext())
                .a(h.a)
                .a((r) this)
                .a((t) this)
                .b();
        if (!mGoogleApiClient.d()
                && !mGoogleApiClient.e()) {
            try {
                mGoogleApiClient.b();
            } catch (VerifyError | IllegalArgumentException ignore) {}
        }
        onEnabledChanged(isInitialized());
    }

    /**
     * Returns null unless the client's d() is true, and also when the query throws
     * NullPointerException or IllegalStateException.
     */
    private Location getLastKnownLocation() {
        if (mGoogleApiClient.d()) {
            try {
                return h.b.a(mGoogleApiClient);
            } catch (NullPointerException | IllegalStateException ignore) {
                KLog.debug(TAG, "Unable to get last location from provider");
            }
        }
        return null;
    }

    /**
     * Every automatic location shares one key, the type name; fixed ones format both coordinates
     * to three decimals, so 48.85661, 2.35222 becomes "48.857/2.352" and options within that
     * rounding map to the same entry.
     */
    private static String getCacheKey(KLocationType locationType, double latitude, double longitude) {
        return locationType==KLocationType.AUTOMATIC
                ? locationType.toString()
                : String.format("%2.3f/%2.3f", latitude, longitude);
    }

    /**
     * Coordinates and title are applied only when a FIXED entry is first created, so a later title
     * change for the same rounded coordinates keeps the old title until the entry is removed.
     */
    private KLocation getOrCreateLocation(KLocationType locationType, double latitude, double longitude, String title) {
        String cacheKey = getCacheKey(locationType, latitude, longitude);
        KLocation location;
        synchronized (TAG) {
            if (mLocationCache == null) {
                mLocationCache = new HashMap<>();
            }
            if (!mLocationCache.containsKey(cacheKey)) {
                KLog.verbose(TAG,"Creating location for %s", cacheKey);
                KLocation newLocation = new KLocation(locationType);
                if (locationType == KLocationType.FIXED) {
                    newLocation.setCoordinates(latitude, longitude, title);
                }
                mLocationCache.put(cacheKey, newLocation);
            }
            location = mLocationCache.get(cacheKey);
        }
        // Every lookup calls touch() on the entry, after the lock has been released.
        location.touch();

        // If this is automatic, register the location service
        if (locationType == KLocationType.AUTOMATIC) {
            // Requesting an automatic entry switches on the flag that onEnabledChanged checks, and
            // retries b() on the client with the same d()/e() test as the constructor; here only
            // VerifyError is caught.
            mAutomaticLocationEnabled = true;
            if (!mGoogleApiClient.d()
                    && !mGoogleApiClient.e()) {
                try {
                    mGoogleApiClient.b();
                } catch (VerifyError ignore) {}
            }
        }

        return location;
    }


    private void handleLocationChange(Location location) {
        KLog.verbose(TAG, "Location changed to: %s", location);
        // Acts only when slot 0 is configured as automatic; getLocation(0) also creates that entry
        // if it is missing and touches it, and applyUpdate receives FLAG_UPDATE_LOCATION.
        if (getLocation(0).getType() == KLocationType.AUTOMATIC) {
            getLocation(0).setLocation(location);
            applyUpdate(KUpdateFlags.FLAG_UPDATE_LOCATION, TAG);
        }
    }


    @Override
    protected String serializeState(Gson gson) {
        // Serializes the whole map with mCacheType so onSettingChanged can read it back as
        // HashMap<String, KLocation>; KServiceManager writes this string to the cache file after a
        // successful update.
        return gson.toJson(mLocationCache, mCacheType);
    }

    public KLocation getLocation(int index) {
        LocationOption option = KConfig.getInstance(getContext()).getLocationOption(index);
        KLocation info;
        if (option.isAutomatic()) {
            info = getOrCreateLocation(KLocationType.AUTOMATIC, 0, 0, "");
        } else {
            // A non-automatic slot 0 turns automatic tracking off, while an automatic option in
            // any slot turns it back on through getOrCreateLocation; other slots never switch it
            // off.
            if (index==0) {
                mAutomaticLocationEnabled = false;
            }
            info = getOrCreateLocation(
                    KLocationType.FIXED,
                    option.getLatitude(),
                    option.getLongitude(),
                    option.getTitle());
        }
        return info;
    }

    // Location listener callback
    @Override
    public void a(Location location) {
        handleLocationChange(location);
        // The location is always stored first; notifyChanged is only called once isInitialized()
        // returns true.
        if (isInitialized()) {
            notifyChanged();
        }
    }

    @Override
    protected void onSettingChanged(String state) {
        synchronized (TAG) {
            // An empty or null state leaves the current map untouched; a parsable one replaces it
            // entirely, and an unreadable one keeps the old map or starts an empty one.
            if (!TextUtils.isEmpty(state)) {
                try {
                    mLocationCache = getGson().fromJson(state, mCacheType);
                } catch (Exception e) {
                    KLog.verbose(TAG, "Unable to read cache: " + state, e);
                    if (mLocationCache == null) {
                        mLocationCache = new HashMap<>();
                    }
                }
            }
        }
    }

    @Override
    protected void onEnabledChanged(boolean visible) {
        KConfig config = KConfig.getInstance(getContext());
        // Does nothing until an automatic entry has been requested; the request is reconfigured
        // from the settings for the given visibility before it is used.
        if (mAutomaticLocationEnabled) {
            config.getLocationUpdateSettings(visible).applyTo(mLocationRequest);
            if (mGoogleApiClient.d()) {
                try {
                    // When d() is true, the call with this instance is always made, and the call
                    // with mLocationRequest follows only while isEnabled() is false; a
                    // NullPointerException or IllegalStateException from either is only logged.
                    h.b.a(mGoogleApiClient, this);
                    if (!isEnabled()) {
                        h.b.a(mGoogleApiClient, mLocationRequest, this);
                    }
                } catch (NullPointerException | IllegalStateException ignore) {
                    KLog.debug(TAG, "Unable to register for location updates");
                }
            }
        }
    }

    @Override
    protected boolean refresh(KUpdateFlags flags, boolean force) {
        boolean updated = false;
        // Checks slots 0 to 3; updated sits after the ||, so update() still runs for every
        // configured slot once an earlier one reported a change, and slots without a cache entry
        // are skipped rather than created.
        for (int i = 0; i < 4; i++) {
            updated = hasLocation(i) && getLocation(i).update(getContext(), force, flags) || updated;
        }
        // Cleanup old locations
        synchronized (TAG) {
            if (mLocationCache != null) {
                ArrayList<String> oldKeys = new ArrayList<>();
                for (Map.Entry<String, KLocation> entry : mLocationCache.entrySet()) {
                    // Entries last accessed more than 48 hours (172,800,000 ms) ago are collected
                    // first and removed afterwards, since removing while iterating entrySet would
                    // throw ConcurrentModificationException; any removal marks the refresh as
                    // updated.
                    if (System.currentTimeMillis() - entry.getValue().getLastAccess() > 48 * DateUtils.HOUR_IN_MILLIS) {
                        oldKeys.add(entry.getKey());
                    }
                }
                for (String key : oldKeys) {
                    KLog.debug(TAG,"Cleaning up Location: %s", key);
                    mLocationCache.remove(key);
                    updated = true;
                }
            }
        }
        return updated;
    }

    /**
     * Builds the same key getLocation would use but never creates or touches an entry; returns
     * false while the map has not yet been loaded or created.
     */
    public boolean hasLocation(int index) {
        KConfig config = KConfig.getInstance(getContext());
        LocationOption option = config.getLocationOption(index);
        String id = getCacheKey(
                option.isAutomatic() ? KLocationType.AUTOMATIC : KLocationType.FIXED,
                option.getLatitude(),
                option.getLongitude()
        );
        return mLocationCache != null && mLocationCache.containsKey(id);
    }

    @Override
    public void onConnected(Bundle bundle) {
        KLog.verbose(TAG, "Location client connected");
        // Request last known location on startup
        Location lastLocation = getLastKnownLocation();
        // Seeds the automatic entry from getLastKnownLocation when a value is available, without
        // waiting for the first a(Location) callback.
        if (lastLocation != null) {
            handleLocationChange(lastLocation);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        KLog.debug(TAG, "Failed to connect to location client: " + connectionResult);
    }

    @Override
    public void onConnectionSuspended(int i) {
        KLog.debug(TAG, "Connection Suspended: " + i);
    }
}
