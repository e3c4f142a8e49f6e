/*
 * Bridges the broker system to a bound CoreService, reached through its ICoreService binder
 * interface, for indexed location, name, label and active state. Binding starts in the constructor
 * and is retried whenever the broker becomes visible without a live connection; on connection it
 * replays the current visibility and posts a LOCATION update. Each remote call first copies the
 * binder into a local and falls back to a default value when the service is absent or the call
 * fails. In the editor only, locations are cached per index, and the cache is cleared, with a
 * LOCATION update, on refresh or when a name or label comes back empty.
 */
package org.lansaza.lib.brokers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.location.LocationData;
import org.lansaza.lib.location.MockLocationData;
import org.lansaza.lib.services.CoreService;
import org.lansaza.lib.services.ICoreService;

public class LocationBroker extends KBroker {

    private static final String TAG = KLog.makeLogTag(LocationBroker.class);
    /**
     * Set by the connection callbacks, on connect, and cleared on disconnect. Methods copy it into
     * a local, so a disconnect mid-call cannot null it between the check and the use.
     */
    private ICoreService mICoreService;
    /**
     * Holds the result of the last bindService() call; true means the bind request was accepted.
     */
    private boolean mServiceBound = false;
    @Nullable
    private LocationData[] mLocationCache;
    /**
     * Returned by getLocation() whenever no real location is available; all callers share this one
     * instance.
     */
    private MockLocationData mDefaultLocation = new MockLocationData();

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mICoreService = ICoreService.Stub.asInterface(service);
            KLog.debug(TAG, "onServiceConnected() connected");
            onVisibilityChanged(isVisible());
            postUpdate(KUpdateFlags.LOCATION);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mICoreService = null;
            KLog.debug(TAG, "onServiceDisconnected() disconnected");
        }
    };

    protected LocationBroker(KBrokerManager m) {
        super(m);
        bindService3();
    }

    /**
     * Drops any previous binding before binding again, so repeated calls do not stack connections.
     * BIND_AUTO_CREATE starts the service if it is not running.
     */
    private void bindService3() {
        unbindService3();
        mServiceBound = getContext().bindService(new Intent(getContext(), CoreService.class), mServiceConnection, Context
                .BIND_AUTO_CREATE);
    }

    private void unbindService3() {
        if (mServiceConnection != null && mServiceBound) {
            try {
                getContext().unbindService(mServiceConnection);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onShutdown() {
        unbindService3();
    }

    /**
     * Passes force to setPaused() and then clears the editor cache. It returns false in every
     * case, so the manager never logs a timing for this broker.
     */
    @Override
    protected boolean onUpdate(KUpdateFlags flags, boolean force) {
        ICoreService coreService = mICoreService;
        if (coreService != null && mServiceBound) {
            try {
                coreService.setPaused(force);
                invalidateCache();
            } catch (RemoteException e) {
                KLog.warn(TAG, "Unable to talk with service: " + e.getMessage());
            }
        }
        return false;
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        // A visible broker without a connection rebinds. In the editor, becoming visible also
        // triggers onUpdate with force set to false.
        if (visible && (mICoreService == null || !mServiceBound)) {
            bindService3();
        }
        if (isEditor() && visible) {
            onUpdate(KUpdateFlags.NONE, false);
        }
    }

    /**
     * Does the same as onUpdate(), but always passes true to setPaused().
     */
    public void forceUpdate() {
        ICoreService coreService = mICoreService;
        if (coreService != null && mServiceBound) {
            try {
                coreService.setPaused(true);
                invalidateCache();
            } catch (RemoteException e) {
                KLog.warn(TAG, "Unable to talk with service: " + e.getMessage());
            }
        }
    }

    /**
     * Invalidates the cached data in editor
     */
    public void invalidateCache() {
        if (isEditor()) {
            // The TAG string constant serves as the lock for mLocationCache, and getLocation()
            // shares it.
            synchronized (TAG) {
                mLocationCache = null;
                postUpdate(KUpdateFlags.LOCATION);
            }
        }
    }

    /**
     * Request to get the user location
     */
    @NonNull
    public LocationData getLocation(int index) {
        // A cache hit needs the array, an index within its length and a non-null slot; otherwise
        // the service is asked.
        if (isEditor()) {
            synchronized (TAG) {
                if (mLocationCache != null && mLocationCache.length > index && mLocationCache[index] != null) {
                    return mLocationCache[index];
                }
            }
        }
        ICoreService coreService = mICoreService;
        LocationData loc = null;
        if (coreService != null && mServiceBound) {
            try {
                loc = coreService.getLocation(index);
                if (isEditor()) {
                    synchronized (TAG) {
                        if (mLocationCache == null) {
                            // The cache has four slots, so cached indices run from 0 to 3. A null
                            // answer is stored too, but the hit check above skips null slots, so
                            // the next call asks the service again.
                            mLocationCache = new LocationData[4];
                        }
                        mLocationCache[index] = loc;
                    }
                }

            } catch (RemoteException e) {
                KLog.warn(TAG, "Unable to talk with service: " + e.getMessage());
            }
        }
        // Example: with no connection, in the editor or not, the result is mDefaultLocation, so
        // the method never returns null, matching @NonNull.
        if (loc == null) {
            loc = mDefaultLocation;
        }
        return loc;
    }

    @NonNull
    public String getAddress(int index) {
        ICoreService coreService = mICoreService;
        if (coreService != null && mServiceBound) {
            try {
                // An empty name clears the editor cache and posts a LOCATION update, but the empty
                // string is still returned. If any exception is thrown, its message is returned in
                // place of a name.
                String address = coreService.getName(index);
                if (TextUtils.isEmpty(address)) {
                    invalidateCache();
                }
                return address;
            } catch (Exception e) {
                KLog.error(TAG, "Unable to update address", e);
                return e.getMessage();
            }
        }
        return "Location service not active";
    }

    @NonNull
    public String getWeather(int index) {
        ICoreService coreService = mICoreService;
        if (coreService != null && mServiceBound) {
            try {
                // Follows the same pattern as getAddress(), using the service's label instead of
                // its name.
                String address = coreService.getLabel(index);
                if (TextUtils.isEmpty(address)) {
                    invalidateCache();
                }
                return address;
            } catch (Exception e) {
                KLog.error(TAG, "Unable to update weather", e);
                return e.getMessage();
            }
        }
        return "Weather service not active";
    }

    /**
     * @return true if location is available
     */
    public boolean isLocationAvailable(int idx) {
        ICoreService coreService = mICoreService;
        if (coreService != null && mServiceBound) {
            try {
                // Returns false when unbound, when disconnected, or when the remote call fails.
                return coreService.isActive(idx);
            } catch (RemoteException e) {
                KLog.warn(TAG, "Unable to talk with service: " + e.getMessage());
            }
        }
        return false;
    }

}
