/*
 * Keeps a map of KLocation entries, keyed by type or by rounded coordinates, writes it out as JSON
 * and refreshes every entry on each update pass. Asking for the automatic entry sets
 * mAutomaticLocationEnabled and may call mGoogleApiClient.c(). After that, onVisibilityChanged
 * copies the visible or hidden location mode from KConfig into the shared mLocationRequest and
 * passes this object to g.b.a again. A Location pushed to a(Location), or fetched in a(Bundle), is
 * stored on the automatic entry and triggers a cache write flagged FLAG_UPDATE_LOCATION.
 * mLocationCache is shared by all of these paths, and the whole map is replaced when cached JSON
 * is read back.
 */
package org.lansaza.lib.services;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.a_2;
import com.google.android.gms.common.api.m;
import com.google.android.gms.common.api.n;
import com.google.android.gms.common.api.o;
import com.google.android.gms.common.api.p;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.f;
import com.google.android.gms.location.g;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.lansaza.lib.KConfig;
import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.location.KLocation;
import org.lansaza.lib.location.KLocationType;

/**
 * The a(Bundle) and a(int) overrides log, and a(Bundle) also resyncs; a(Location) feeds
 * handleLocation; a(a_2) only logs.
 */
public class LocationService extends KService implements o, p, f {

    private static final String TAG = KLog.makeLogTag(LocationService.class);

    /**
     * Guards the check-then-insert in getOrCreateLocation, so two callers asking for the same key
     * share one KLocation.
     */
    private final Object sLock = new Object();
    /**
     * The automatic entry is keyed by its type's toString(); any other entry is keyed by its
     * latitude and longitude, each formatted to three decimals.
     */
    private HashMap<String,KLocation> mLocationCache;
    /**
     * The same generic type is used for toJson in serializeState and fromJson in onCacheUpdated,
     * so both directions agree on HashMap<String, KLocation>.
     */
    private Type mCacheType = new TypeToken<HashMap<String, KLocation>>(){}.b();
    /**
     * Starts false and is only ever set to true, in getOrCreateLocation; until then
     * onVisibilityChanged does nothing with the request.
     */
    private boolean mAutomaticLocationEnabled = false;

    private m mGoogleApiClient;
    /**
     * Its settings are overwritten with the current KConfig location mode on every visibility
     * change.
     */
    private LocationRequest mLocationRequest = LocationRequest.a();

    public LocationService(KServiceManager manager, ServiceType type) {
        super(manager, type);
        mGoogleApiClient = new n(getContext()).a(g.a).a((o) this).a((p) this).b();
        mGoogleApiClient.b();
        mLocationCache = new HashMap<>();
        // At this point mAutomaticLocationEnabled is still false, so this first call applies no
        // location mode.
        onVisibilityChanged(isVisible());
    }

    /**
     * Coordinates are irrelevant here because the automatic key ignores them. Calling this also
     * turns on automatic mode as a side effect.
     */
    public KLocation getAutomaticLocation() {
        return getOrCreateLocation(KLocationType.AUTOMATIC, 0, 0);
    }

    /**
     * The argument is parsed as the JSON of the whole map, not used as a lookup key. A null
     * argument or a parse failure leaves the previous map in place; a parse that yields null is
     * replaced with an empty map.
     */
    @Override
    protected void onCacheUpdated(String key) {
        try {
            if (key != null) {
                mLocationCache = getGson().fromJson(key, mCacheType);
            }
        } catch (Exception ex) {
            KLog.d(TAG, "Unable to read cache: " + key, ex);
        }
        if (mLocationCache == null) {
            mLocationCache = new HashMap<>();
        }
    }

    @Override
    public void a(Bundle bundle) {
        KLog.d(TAG, "Location client connected");
        // Runs again here because registration in onVisibilityChanged is skipped unless
        // mGoogleApiClient.d() returns true.
        onVisibilityChanged(isVisible());
        Location location = getLastKnownLocation();
        if (location != null) {
            handleLocation(location);
        }
    }

    @Override
    public void a(a_2 connectionResult) {
        KLog.w(TAG, "Failed to connect to location client: " + connectionResult);
    }

    /**
     * A fix arriving while hidden is still stored and written, but it does not call
     * startUpdateService.
     */
    @Override
    public void a(Location location) {
        handleLocation(location);
        if (isVisible()) {
            this.startUpdateService();
        }
    }

    @Override
    public void a(int i) {
        KLog.w(TAG, "Connection Suspended: " + i);
    }

    /**
     * The mode for the new visibility is written into mLocationRequest before either g.b.a call,
     * so the three-argument call gets the updated request; the editor skips that call. A
     * NullPointerException from either call is logged and swallowed.
     */
    @Override
    protected void onVisibilityChanged(boolean visible) {
        KConfig config = KConfig.getInstance(getContext());
        if (mAutomaticLocationEnabled) {
            config.getLocationMode(visible).applyTo(mLocationRequest);
            if (mGoogleApiClient.d()) {
                try {
                    g.b.a(mGoogleApiClient, this);
                    if (!isEditor()) {
                        g.b.a(mGoogleApiClient, mLocationRequest, this);
                    }
                } catch (NullPointerException ex) {
                    KLog.w(TAG, "Unable to register for location updates");
                }
            }
        }
    }

    /**
     * Uses |= rather than || so every entry's update() runs even after one has reported a change.
     * For example, results false then true give ret true and add flag 64.
     */
    @Override
    protected boolean onUpdate(KUpdateFlags flags, boolean init) {
        boolean ret = false;
        if (mLocationCache != null) {
            for (KLocation loc : mLocationCache.values()) {
                ret |= loc.update(getContext(), init);
            }
        }
        if (ret) {
            flags.add(64);
        }
        return ret;
    }

    /**
     * Counterpart of onCacheUpdated: writes the same map with the same type token.
     */
    @Override
    protected String serializeState(Gson gson) {
        return gson.toJson(mLocationCache, mCacheType);
    }

    /**
     * The fix always goes to the automatic entry. getAutomaticLocation creates that entry if
     * needed and enables automatic mode.
     */
    private void handleLocation(Location location) {
        KLog.d(TAG, "Location changed to: %s", location);
        KLocation l = getAutomaticLocation();
        l.setLocation(location);
        this.applyCacheData(KUpdateFlags.FLAG_UPDATE_LOCATION, TAG);
    }

    /**
     * Returns null when mGoogleApiClient.d() is false or the provider throws, so callers must
     * null-check, as a(Bundle) does.
     */
    private Location getLastKnownLocation() {
        if (mGoogleApiClient.d()) {
            try {
                return g.b.a(mGoogleApiClient);
            } catch (NullPointerException|IllegalStateException ex) {
                KLog.w(TAG, "Unable to get last location from provider");
            }
        }
        return null;
    }

    /**
     * Touches the entry on every call, new or existing. Only FIXED entries get coordinates;
     * another non-automatic type is keyed by its coordinates without storing them.
     */
    private KLocation getOrCreateLocation(KLocationType type, double latitude, double longitude) {
        String key = buildCacheKey(type, latitude, longitude);
        if (mLocationCache == null) {
            mLocationCache = new HashMap<>();
        }
        synchronized (sLock) {
            if (!mLocationCache.containsKey(key)) {
                KLocation loc = new KLocation(type);
                if (type == KLocationType.FIXED) {
                    loc.setCoordinates(latitude, longitude);
                }
                mLocationCache.put(key, loc);
            }
        }
        KLocation l = mLocationCache.get(key);
        l.touch();
        // Automatic locations need the location client to be connected
        if (type == KLocationType.AUTOMATIC) {
            mAutomaticLocationEnabled = true;
            if (!mGoogleApiClient.d() && !mGoogleApiClient.e()) {
                mGoogleApiClient.c();
            }
        }
        return l;
    }

    /**
     * Example: FIXED at 51.50735, -0.12776 gives "51.507/-0.128", so two points that round alike
     * share one entry. String.format uses the default locale, so the decimal separator follows it.
     */
    private static String buildCacheKey(KLocationType type, double latitude, double longitude) {
        return type == KLocationType.AUTOMATIC ? type.toString() : String.format("%2.3f/%2.3f", latitude, longitude);
    }
}
