/*
 * Keeps the app's location, traffic and plugin-variable state in a bound service and serves it to
 * clients through the binder stub. Fixes from the fused location provider are queued on a
 * debounced task manager, and updateLocation then decides whether to refresh the location cache
 * and request a broadcast of the content flags that changed. Two receivers feed the service: one
 * updates traffic history on a background scheduler on connectivity, time-tick and screen events,
 * the other stores variables that other apps send into the broadcast cache. Each state change
 * marks its named cache dirty, writeAllCaches writes the named caches and readAllCaches restores
 * them, and onCreate must build configCache before it starts location updates.
 */
package org.lansaza.lib.services;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.content.ContextCompat;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.Set;

import org.joda.time.DateTime;
import org.lansaza.config.WeatherPrefs;
import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.AppSchedulers;
import org.lansaza.lib.AppSettings;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.UpdateReceiver;
import org.lansaza.lib.aqi.AqException;
import org.lansaza.lib.location.LocationCache;
import org.lansaza.lib.location.LocationData;
import org.lansaza.lib.location.LocationException;
import org.lansaza.lib.locationprovider.LocationProvider;
import org.lansaza.lib.locationprovider.FusedLocationProviderFactory;
import org.lansaza.lib.locationprovider.LocationProviderCallback;
import org.lansaza.lib.locationprovider.LocationProviderRequest;
import org.lansaza.lib.permission.AppPermission;
import org.lansaza.lib.plugins.BroadcastCache;
import org.lansaza.lib.plugins.BroadcastEntry;
import org.lansaza.lib.remoteconfig.ConfigCache;
import org.lansaza.lib.remoteconfig.RemoteConfig;
import org.lansaza.lib.remoteconfig.RemoteConfigHolder2;
import org.lansaza.lib.tasker.TaskerBundleUtils;
import org.lansaza.lib.taskqueue.TaskManager;
import org.lansaza.lib.taskqueue.TaskRequest;
import org.lansaza.lib.traffic.TrafficHistory;
import org.lansaza.lib.traffic.TrafficInfo;
import org.lansaza.lib.utils.AppDebugInfo;
import org.lansaza.lib.weather.WeatherException;
import org.lansaza.lib.weather.WeatherPluginServiceClient;

public class CoreService extends AbstractCachedService {

    private static final String TAG = AppLogger.tagFor(CoreService.class);

    /**
     * Extension key under which variables from the automation app's setting bundle are stored in
     * the broadcast cache.
     */
    public static final String PLUGIN_EXT_TASKER = "tasker";

    /**
     * Cache names passed to markCacheDirty and to the cache reader and writer; the same name must
     * be used for a cache's read and its write.
     */
    private static final String CACHE_LOCATION = "location";
    private static final String CACHE_TRAFFIC = "traffic";
    private static final String CACHE_BROADCASTS = "broadcasts";
    /**
     * Action and nested bundle keys for the second plugin source; the variable's name and text are
     * read from a bundle inside the intent, not from top-level extras.
     */
    private static final String ZOOPER_ACTION = "org.zooper.zw.action.TASKERVAR";
    private static final String ZOOPER_BUNDLE_NAME = "org.zooper.zw.tasker.var.extra.BUNDLE";
    private static final String ZOOPER_BUNDLE_VAR_NAME = "org.zooper.zw.tasker.var.extra.STRING_VAR";
    private static final String ZOOPER_BUNDLE_VAR_VALUE = "org.zooper.zw.tasker.var.extra.STRING_TEXT";
    /**
     * Extension key for entries stored from the nested-bundle action.
     */
    private static final String PLUGIN_EXT_ZOOPER = "zooper";

    /**
     * Not final because readAllCaches replaces it with the restored instance.
     */
    private LocationCache mLocationCache = new LocationCache();

    private final LocationProviderCallback mLocationCallback;

    private final TrafficReceiver mTrafficReceiver;
    private final PluginReceiver mPluginReceiver;

    /**
     * Starts true; startLocationUpdates uses it to pick the foreground location mode and
     * updateLocation uses it to pick the minimum interval.
     */
    private boolean mVisible = true;
    private BroadcastCache mBroadcastCache = new BroadcastCache();
    private TrafficHistory mTrafficHistory = new TrafficHistory();
    /**
     * Time of the last accepted location change; at 0, the first changed fix passes the interval
     * check in updateLocation.
     */
    private long mLastLocationUpdate = 0;

    private LocationProvider mLocationClient;
    private RemoteConfig remoteConfig;
    private ConfigCache configCache;

    /**
     * All queued location refreshes go through this one manager; each task returns its run time as
     * a Long.
     */
    private final TaskManager<Long> mTaskManager = TaskManager.Companion.create("location_update");

    /**
     * Holds the traffic update subscriptions so onDestroy can cancel those still pending.
     */
    CompositeDisposable mDisposable = new CompositeDisposable();

    /**
     * The callback and both receivers are created once, so the instance that is registered is the
     * same one later unregistered.
     */
    public CoreService() {
        mLocationCallback = this::onLocationChanged;
        mTrafficReceiver = new TrafficReceiver();
        mPluginReceiver = new PluginReceiver();
    }

    private final ICoreService.CoreServiceStub mBinder = new ICoreService.CoreServiceStub() {
        @Override
        public boolean storeLocation(int type, @Nullable LocationData loc) {
            // A null location returns false with no side effects; the broadcast and dirty mark
            // happen only when the cache reports that it stored the location.
            if (loc != null && getLocationCache().updateLocation(type, loc)) {
                requestBroadcast(ContentFlags.LOCATION, 500);
                markCacheDirty(CACHE_LOCATION);
                return true;
            }
            return false;
        }

        @Override
        @WorkerThread
        public String loadLocation(int locationType) {
            // Failures come back as the exception message instead of being thrown to the caller;
            // null means success, but an exception without a message also yields null.
            try {
                CoreService.this.loadLocation(locationType);
                return null;
            } catch (Exception e) {
                return e.getMessage();
            }
        }

        @Override
        @WorkerThread
        public String loadAirQuality(int locationType) {
            // Same error convention as loadLocation, for the refresh that includes air quality.
            try {
                CoreService.this.loadLocationWithAq(locationType);
                return null;
            } catch (Exception e) {
                return e.getMessage();
            }
        }

        @Override
        public boolean hasLocation(int locationType) {
            return getLocationCache().hasLocation(locationType);
        }

        @Override
        public LocationData getLocation(int locationType) {
            return getLocationCache().getLocation(CoreService.this, locationType);
        }

        @Override
        public void requestLocation(boolean immediate) {
            CoreService.this.requestLocation(immediate);
        }

        @Override
        public void refreshAll() {
            requestBroadcast(new ContentFlags(), 1000);
        }

        @Override
        public void refreshWeather() {
            WeatherPluginServiceClient.getInstance(getApplicationContext()).queryPurchases();
        }

        @Override
        public TrafficInfo getTrafficInfo(long startTime, long endTime) {
            // The start and end millisecond values are turned into DateTime instances before the
            // history aggregates the range.
            return getTrafficHistory().aggregate(new DateTime(startTime), new DateTime(endTime));
        }

        @Override
        public void setVisible(boolean visible) {
            CoreService.this.setVisible(visible);
        }

        @Override
        public void forwardBroadcast(String extension, String name, String value) {
            CoreService.this.updateBroadcast(extension, name, value);
        }

        @Override
        public String getBroadcastData() {
            try {
                // The whole broadcast cache is serialized; any failure is logged and null is
                // returned.
                return getGson().toJson(getBroadcastCache());
            } catch (Exception e) {
                AppLogger.warnWithException(TAG, "Unable to get broadcast data", e);
            }
            return null;
        }

        @Override
        public void setBroadcastData(String json) {
            try {
                // The parsed cache is merged into the current one rather than replacing it; Gson
                // returns null for empty input, and then nothing is broadcast or marked dirty.
                BroadcastCache cache = getGson().fromJson(json, BroadcastCache.class);
                if (cache != null) {
                    getBroadcastCache().merge(cache);
                    requestBroadcast(ContentFlags.BROADCAST);
                    markCacheDirty(CACHE_BROADCASTS);
                }
            } catch (Exception e) {
                AppLogger.warnWithException(TAG, "Unable to set broadcast data", e);
            }
        }

        @Override
        public BroadcastEntry getBroadcastEntry(String extension, String name) {
            return getBroadcastCache().getEntry(extension, name);
        }
    };

    private BroadcastCache getBroadcastCache() {
        return mBroadcastCache;
    }

    private LocationCache getLocationCache() {
        return mLocationCache;
    }

    private TrafficHistory getTrafficHistory() {
        return mTrafficHistory;
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // remoteConfig and its configCache must be set before location updates start, because
        // queued updates read configCache.
        this.remoteConfig = RemoteConfigHolder2.getInstance(this);
        this.configCache = new ConfigCache(remoteConfig);
        registerReceivers();
        startLocationUpdates();
    }

    @Override
    public void onDestroy() {
        try {
            // A failure here is swallowed so location updates and receivers are still stopped.
            mDisposable.dispose();
        } catch (Exception ignored) {

        }

        stopLocationUpdates();
        unregisterReceivers();
        super.onDestroy();
    }

    /**
     * The reference is cleared even when stopUpdates throws, so the next getLocationClient builds
     * a new client.
     */
    private void stopLocationUpdates() {
        if (mLocationClient != null) {
            try {
                mLocationClient.stopUpdates();
            } catch (Exception ex) {
                AppLogger.warnWithException(TAG, "Unable to stop location updates", ex);
            }
            mLocationClient = null;
        }
    }

    @SuppressLint("MissingPermission")
    synchronized private void startLocationUpdates() {
        // Any running client is stopped and discarded first, so each call builds a new client
        // through getLocationClient.
        stopLocationUpdates();
        LocationProvider client = getLocationClient();
        // The factory may give no client, and then no updates are started.
        if (client == null) {
            return;
        }
        AppSettings appSettings = AppSettings.getInstance(this);
        WeatherPrefs weatherPrefs = WeatherPrefs.Statics.get(this);
        // Only the setting for location 0 is checked. When it is not on GPS or permission is
        // missing, the client just created is removed again.
        if (!weatherPrefs.getLocation(0).isGPS() ||  !AppPermission.LOCATION.isGranted(this)) {
            stopLocationUpdates();
            return;
        }

        // Foreground mode needs both visibility and a preset that needs location data; a visible
        // service whose presets need none still gets the background mode.
        boolean foreground = mVisible && appSettings.getPresetFlags().needsLocationData();
        LocationProviderRequest request = appSettings.getLocationMode(foreground).toLocationProviderRequest();

        AppLogger.infoFormat(TAG, "Enabling location updates %s", request);
        // The new client is stopped before the request, so it carries only this one request.
        client.stopUpdates();
        client.requestUpdates(request);
    }

    private void onLocationChanged(Location loc) {
        // Null fixes are dropped; real fixes are queued with force and ignore off, so
        // updateLocation applies its interval check.
        if (loc != null) {
            queueLocationUpdate(new LocationRequest2.LocationRequestBuilder()
                    .setLocation(loc)
                    .setForceUpdate(false)
                    .setIgnoreLocation(false).build());
        }
    }

    /**
     * Wraps updateLocation as the Long-returning body of a queued task.
     */
    private Long runLocationUpdate(final LocationRequest2 request) {
        return updateLocation(request);
    }

    @androidx.annotation.AnyThread
    private void queueLocationUpdate(final @NonNull LocationRequest2 request) {
        // The task id encodes both flags, so at most four distinct ids exist, such as
        // location_update_force_false_ignore_true for a non-immediate requestLocation; the
        // forceUpdate flag is also passed as the task's third argument.
        mTaskManager.debounce(500);
        mTaskManager.submit(new TaskRequest<>("location_update_force_" + request.isForceUpdate() + "_ignore_" + request.isIgnoreLocation(), () -> runLocationUpdate(request) , request.isForceUpdate()));
    }

    @WorkerThread
    private void loadLocation(int type) throws LocationException {
        // The callee adds flags for whatever it changed; only a non-empty set marks the cache
        // dirty and requests a broadcast, and a LocationException propagates to the binder
        // wrapper.
        ContentFlags flags = new ContentFlags();
        mLocationCache.getLocation(this, type).updateAddress(
            this,
            configCache,
            true,
            flags
        );
        if (!flags.isEmpty()) {
            markCacheDirty(CACHE_LOCATION);
            requestBroadcast(flags, 1000);
        }
    }

    @WorkerThread
    private void loadLocationWithAq(int type) throws WeatherException, LocationException, AqException {
        ContentFlags flags = new ContentFlags();
        // Flags are collected the same way as in loadLocation, and weather, location and
        // air-quality exceptions propagate to the binder wrapper.
        mLocationCache.refreshLocations(
            this,
            configCache,
            true,
            flags,
            15,
            type,
            false
        );
        if (!flags.isEmpty()) {
            markCacheDirty(CACHE_LOCATION);
            requestBroadcast(flags, 1000);
        }
    }

    @WorkerThread
    private long updateLocation(@NonNull LocationRequest2 request) {
        long startAt = System.currentTimeMillis();
        ContentFlags flags = new ContentFlags();
        boolean hasLocationChanged;
        // A change counts only when the request carries a location and either it is forced or the
        // cache reports that the new fix changed it.
        hasLocationChanged = (
            request.getLocation() != null
            && (request.isForceUpdate() || mLocationCache.updateFromLocation(this, request.getLocation()))
        );
        // Only mVisible selects the mode here, while startLocationUpdates also checks the preset
        // flags.
        long minIntervalNeeded = AppSettings.getInstance(this).getLocationMode(mVisible).getFastestInterval();
        // Forced and ignore-location requests skip the interval check; for a changed fix, with a
        // fastest interval of 5000 and mLastLocationUpdate at 10000, a fix at 13000 gives 3000,
        // which is not above 5000, so no refresh runs.
        if (request.isForceUpdate()
                || request.isIgnoreLocation()
                || (hasLocationChanged && startAt - mLastLocationUpdate > minIntervalNeeded)) {

            // The timestamp moves only on a real change, so an ignore-location request with no
            // location does not restart the interval.
            if (hasLocationChanged) {
                flags.addAll(ContentFlags.LOCATION);
                mLastLocationUpdate = startAt;
            }
            // The refresh may add flags of its own even when the location did not change, which is
            // why the flag set is checked afterwards.
            mLocationCache.refresh(this, configCache,  request.isForceUpdate(), flags);
            if (!flags.isEmpty()) {
                markCacheDirty(CACHE_LOCATION);
                requestBroadcast(flags, 1000);
                AppLogger.infoFormat(TAG, "Location changed %s [force %b] [ignore delta %b] [duration %dms] [flags %s]",
                        request.getLocation() != null ? request.getLocation() : "[unchanged]",
                        request.isForceUpdate(),
                        request.isIgnoreLocation(),
                        System.currentTimeMillis() - startAt,
                        flags);
            }
        }
        // The elapsed milliseconds become the queued task's result.
        return System.currentTimeMillis() - startAt;
    }

    /**
     * Lazily creates the client; synchronized with startLocationUpdates so concurrent callers
     * share one instance.
     */
    private synchronized LocationProvider getLocationClient() {
        if (mLocationClient == null) {
            mLocationClient = FusedLocationProviderFactory.INSTANCE.create(this, mLocationCallback);
        }
        return mLocationClient;
    }

    /**
     * Updates are restarted so the location mode follows the new visibility.
     */
    private void setVisible(boolean visible) {
        this.mVisible = visible;
        startLocationUpdates();
    }

    private void registerReceivers() {
        TrafficReceiver.startTrafficReceiver(mTrafficReceiver);
        PluginReceiver.startPluginReceiver(mPluginReceiver);
    }

    private void unregisterReceivers() {
        TrafficReceiver.stopTrafficReceiver(mTrafficReceiver);
        PluginReceiver.stopPluginReceiver(mPluginReceiver);
    }

    private void handleBroadcastIntent(Intent intent) {
        boolean updated = false;
        if ("org.lansaza.action.SEND_VAR".equals(intent.getAction())) {
            // Without extras the intent is ignored, because the single value is read from the
            // extras bundle directly.
            if(intent.getExtras() == null) {
                return;
            }
            String extension = intent.getStringExtra("org.lansaza.action.EXT_NAME");
            String name = intent.getStringExtra("org.lansaza.action.VAR_NAME");
            Object value = intent.getExtras().get("org.lansaza.action.VAR_VALUE");
            String names[] = intent.getStringArrayExtra("org.lansaza.action.VAR_NAME_ARRAY");
            String values[] = intent.getStringArrayExtra("org.lansaza.action.VAR_VALUE_ARRAY");
            // The single value may be any extra type and is stored through toString; extension,
            // name and value are all required.
            if (!TextUtils.isEmpty(extension) &&!TextUtils.isEmpty(name) && value != null) {
                updated = getBroadcastCache().putEntry(extension, name, value.toString());
            }
            // The array pair is used only when both arrays are present and equally long; putEntry
            // comes first in the OR so every entry is stored, and updated stays true once any
            // entry changed.
            if (!TextUtils.isEmpty(extension) && names != null && values != null && names.length == values.length) {
                for(int i = 0; i < names.length; i++) {
                    updated = getBroadcastCache().putEntry(extension, names[i], values[i]) || updated;
                }
            }
        } else if (ZOOPER_ACTION.equals(intent.getAction())) {
            BaseBundle bundle = intent.getBundleExtra(ZOOPER_BUNDLE_NAME);
            if (bundle != null) {
                String name = bundle.getString(ZOOPER_BUNDLE_VAR_NAME);
                String value = bundle.getString(ZOOPER_BUNDLE_VAR_VALUE);
                // Both name and text must be present, or nothing is stored.
                if (name != null && value != null) {
                    updated = getBroadcastCache().putEntry(PLUGIN_EXT_ZOOPER, name, value);
                }
            }
        } else if ("com.twofortyfouram.locale.intent.action.FIRE_SETTING".equals(intent.getAction())) {
            // The automation app fires the bundle its edit screen saved: a variable, or a preset
            Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
            // A bundle that is neither a valid variable nor a valid preset bundle is ignored.
            if (TaskerBundleUtils.isValidVariableBundle(bundle)) {
                updated = getBroadcastCache().putEntry(PLUGIN_EXT_TASKER,
                        bundle.getString(TaskerBundleUtils.EXTRA_VAR_NAME), bundle.getString(TaskerBundleUtils.EXTRA_VAR_VALUE));
            } else if (TaskerBundleUtils.isValidPresetBundle(bundle)) {
                // The command receiver loads it, behind its licence check
                sendBroadcast(new Intent(UpdateReceiver.loadPresetActionForType(AppEnvironment.getEnvType()))
                        .setPackage(getPackageName())
                        .putExtra(UpdateReceiver.EXTRA_PRESET_URI, bundle.getString(TaskerBundleUtils.EXTRA_PRESET))
                        .putExtra(UpdateReceiver.EXTRA_WIDGET_ID, bundle.getInt(TaskerBundleUtils.EXTRA_WIDGET_ID)));
            }
        }
        // One dirty mark and one broadcast cover the whole intent, and only when some entry
        // actually changed.
        if (updated) {
            markCacheDirty(CACHE_BROADCASTS);
            requestBroadcast(ContentFlags.BROADCAST);
        }
    }

    @SuppressLint("MissingPermission")
    private void requestLocation(boolean immediate) {
        LocationProvider client = getLocationClient();
        if (client == null || !AppPermission.LOCATION.isGranted(this)) {
            return;
        }
        // Immediate requests restart updates and ask for the last fix, which arrives through
        // onLocationChanged; otherwise a refresh with no location and ignore set is queued, which
        // passes the interval gate but adds no LOCATION flag.
        if (immediate) {
            startLocationUpdates();
            client.requestLastLocation();
        } else {
            queueLocationUpdate(new LocationRequest2.LocationRequestBuilder()
                    .setLocation(null)
                    .setForceUpdate(false)
                    .setIgnoreLocation(true).build());
        }
    }

    private void updateBroadcast(String extension, String name, String value) {
        // The cache is marked dirty even when putEntry reports no change, while a broadcast is
        // requested only on a change.
        boolean updated = getBroadcastCache().putEntry(extension, name, value);
        if (updated) {
            requestBroadcast(ContentFlags.BROADCAST);
        }
        markCacheDirty(CACHE_BROADCASTS);
    }

    @Override
    protected void readAllCaches(CacheReader reader) {
        // Location and traffic are replaced with the stored copies; the broadcast cache is read
        // only when it is still empty, so entries received before the restore are kept.
        mLocationCache = reader.readCache(CACHE_LOCATION, LocationCache.class);
        mTrafficHistory = reader.readCache(CACHE_TRAFFIC, TrafficHistory.class);
        if (getBroadcastCache().isEmpty()) {
            mBroadcastCache = reader.readCache(CACHE_BROADCASTS, BroadcastCache.class);
        }
        // Clients are asked to refresh location and broadcast content once the restored data is in
        // place.
        requestBroadcast(new ContentFlags().addAll(ContentFlags.LOCATION).addAll(ContentFlags.BROADCAST), 500);
    }

    @WorkerThread
    @Override
    protected void writeAllCaches(CacheWriter writer, @NonNull Set<String> caches) {
        // An empty set means every cache is written.
        if (caches.isEmpty() || caches.contains(CACHE_LOCATION)) {
            writer.writeCache(CACHE_LOCATION, mLocationCache);
        }
        if (caches.isEmpty() || caches.contains(CACHE_TRAFFIC)) {
            // Traffic history is updated and expired broadcast entries are removed before writing,
            // so the stored copies are current.
            mTrafficHistory.update(this);
            writer.writeCache(CACHE_TRAFFIC, mTrafficHistory);
        }
        if (caches.isEmpty() || caches.contains(CACHE_BROADCASTS)) {
            getBroadcastCache().removeExpired();
            writer.writeCache(CACHE_BROADCASTS, getBroadcastCache());
        }
    }

    /**
     * Immutable request built only through its builder; unset builder fields give a null location
     * and both flags false.
     */
    private static class LocationRequest2 {

        private final Location mLocation;
        private final boolean mForceUpdate;
        private final boolean mIgnoreLocation;

        @Nullable
        public Location getLocation() {
            return mLocation;
        }

        public boolean isForceUpdate() {
            return mForceUpdate;
        }

        public boolean isIgnoreLocation() {
            return mIgnoreLocation;
        }

        private LocationRequest2(LocationRequestBuilder builder) {
            mLocation = builder.mLocation;
            mForceUpdate = builder.mForceUpdate;
            mIgnoreLocation = builder.mIgnoreLocation;
        }

        public static final class LocationRequestBuilder {
            private Location mLocation;
            private boolean mForceUpdate;
            private boolean mIgnoreLocation;

            public LocationRequestBuilder() {
            }

            public LocationRequest2 build() {
                return new LocationRequest2(this);
            }

            public LocationRequestBuilder setForceUpdate(boolean val) {
                mForceUpdate = val;
                return this;
            }

            public LocationRequestBuilder setIgnoreLocation(boolean val) {
                mIgnoreLocation = val;
                return this;
            }

            public LocationRequestBuilder setLocation(@Nullable Location location) {
                mLocation = location;
                return this;
            }


        }
    }

    /**
     * Traffic history is updated on connectivity changes, each time tick and each screen on or
     * off.
     */
    @Keep
    private class TrafficReceiver extends BroadcastReceiver {

        static void startTrafficReceiver(TrafficReceiver r) {
            r.register();
        }

        static void stopTrafficReceiver(TrafficReceiver r) {
            r.unRegister();
        }

        private void register() {
            AppLogger.info(TAG ,"Registering for traffic changes");
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            registerReceiver(this, filter);
        }

        private void unRegister() {
            AppLogger.info(TAG ,"Unregistering for traffic changes");
            try {
                // Unregistering a receiver that was never registered throws
                // IllegalArgumentException, which is ignored here.
                unregisterReceiver(this);
            } catch (IllegalArgumentException ignored) {
                // Unregistered receiver, we don't care
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The history update runs off the main thread, its result is discarded and failures
            // are reported; the subscription is added to mDisposable so onDestroy can cancel it.
            mDisposable.add(Single.fromCallable(() -> getTrafficHistory().update(CoreService.this))
                    .subscribeOn(AppSchedulers.backgroundScheduler()).subscribe((t) -> { }, (e) -> AppDebugInfo.INSTANCE.reportException(CoreService.this, e)));
        }
    }

    @Keep
    private class PluginReceiver extends BroadcastReceiver {

        static void startPluginReceiver(PluginReceiver r) {
            r.register();
        }

        static void stopPluginReceiver(PluginReceiver r) {
            r.unRegister();
        }

        private void register() {
            AppLogger.info(TAG ,"Registering for BR changes");
            IntentFilter filter = new IntentFilter();
            filter.addAction("org.lansaza.action.SEND_VAR");
            filter.addAction(ZOOPER_ACTION);
            filter.addAction("com.twofortyfouram.locale.intent.action.FIRE_SETTING");
            // Registered as exported so other apps can deliver these three actions to the service.
            ContextCompat.registerReceiver(CoreService.this, this, filter, ContextCompat.RECEIVER_EXPORTED);
        }

        private void unRegister() {
            AppLogger.info(TAG ,"Unregistering for BR changes");
            try {
                unregisterReceiver(this);
            } catch (IllegalArgumentException ignored) {
                // Unregistered receiver, we don't care
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.info(TAG ,"Received BR: " + intent.toString());
            try {
                // Any exception from a malformed intent is reported instead of escaping onReceive.
                CoreService.this.handleBroadcastIntent(intent);
            } catch (Exception e) {
                AppDebugInfo.INSTANCE.reportException(CoreService.this, e);
            }
        }
    }

}
