package org.lansaza.lib.brokers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.AbstractMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.lansaza.api.FileUtils;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.KUpdateService;

/**
 * Main Service Manager, this class creates the {@link KService} instances, loads and stores
 * their caches and delivers received intents to them
 */
public class KServiceManager {


    /**
     * Sent when a service cache file is rewritten. A receiving manager reloads that cache unless
     * the sender's process id equals its own.
     */
    public static final String ACTION_CACHE_UPDATED = "org.lansaza.service.CACHE_UPDATE";
    public static final String EXTRA_CACHE_NAME = "org.lansaza.service.CACHE_NAME";
    /**
     * Holds the writer's process id, so a process can skip the cache announcements it made itself.
     */
    public static final String EXTRA_CACHE_PID = "org.lansaza.service.CACHE_PID";

    private static final String TAG = KLog.makeLogTag(KServiceManager.class);
    /**
     * One shared instance that every service uses for cache serialization, through getGson().
     */
    private static final Gson mGson = new GsonBuilder().a().b();

    private static final String SERVICE_FOLDER = "services";

    private static KServiceManager sInstance;

    private final Context mContext;

    /**
     * Holds one service per ServiceType. Creation and iteration synchronize on this map, so
     * check-then-create and the loops over services cannot overlap.
     */
    private final ConcurrentHashMap<ServiceType, KService> mServices;

    /**
     * Each service adds its actions to these filters in registerIntentFilters when it is created.
     * setVisible runs after every creation and registers the receivers again with the filters as
     * they now stand.
     */
    private IntentFilter mFgFilter = new IntentFilter();
    private IntentFilter mBgFilter = new IntentFilter();
    private BroadcastReceiver mFgReceiver = new ServiceReceiver();
    private BroadcastReceiver mBgReceiver = new ServiceReceiver();

    private boolean mVisible = false;
    private boolean mIsEditor = false;

    /**
     * Create the service manager instance which will load and notify when services are ready
     */
    private KServiceManager(Context context) {
        mContext = context;
        mServices = new ConcurrentHashMap<>();
        // Editor mode blocks update() and changes which receivers stay registered while hidden.
        mIsEditor = KEnv.isEditor(context);

        // The background filter always listens for cache updates, so state written by another
        // process is reloaded here.
        mBgFilter.addAction(ACTION_CACHE_UPDATED);

        KLog.info(TAG, "Service manager started, editor: %b", mIsEditor);

        // Load all cached services on startup
        getService(ServiceType.BATTERY);
        getService(ServiceType.TRAFFIC);
        getService(ServiceType.LOCATION);
        getService(ServiceType.BROADCAST);
    }

    /**
     * Only the context from the first call is kept. Later calls return the same instance whatever
     * context they pass.
     */
    public static KServiceManager getInstance(Context context) {
        if (sInstance == null) {
            KLog.debug(TAG,"Creating service manager");
            sInstance = new KServiceManager(context);
        }
        return sInstance;
    }

    /**
     * Loads the cached value for a service
     */
    private String loadCache(ServiceType serviceType) {
        File cacheFile = FileUtils.getFile(getContext(), SERVICE_FOLDER, serviceType.getFileName());
        // A missing, unreadable or empty file yields null, and callers pass that null to
        // onSettingChanged.
        if (cacheFile.exists() && cacheFile.canRead() && cacheFile.length() > 0) {
           return KServiceCacheProvider.readCache(getContext(), SERVICE_FOLDER, serviceType.getFileName());
        }
        return null;
    }

    /**
     * Clear all services loaded and unregister intent filters
     */
    public static void destroy() {
        if (sInstance != null) {
            // Hiding first sends onEnabledChanged(false) to every service and unregisters the
            // receivers before the map is emptied.
            synchronized (sInstance.mServices) {
                try {
                    sInstance.setVisible(false);
                    try {
                        sInstance.mContext.unregisterReceiver(sInstance.mBgReceiver);
                    } catch (IllegalArgumentException ignore) {
                    }
                    sInstance.mServices.clear();
                } catch (Exception e) {
                    KLog.debug(TAG,"Unable to clear services", e);
                }
            }
        }
        // Runs even when clearing throws, so the next getInstance always builds a fresh manager.
        sInstance = null;
    }

    /**
     * Updates the given service, or all services when none is given, and returns the
     * resulting update flags.
     */
    public KUpdateFlags update(@Nullable String service, boolean force) {
        KUpdateFlags updateFlags = new KUpdateFlags();
        // Without network, or in the editor, nothing is refreshed and the returned flags stay
        // empty.
        if (!KEnv.isNetworkAvailable(mContext)) {
            KLog.verbose(TAG,"No network, no update...");
        } else if (mIsEditor) {
            KLog.debug(TAG, "Update called from the editor, not allowed.");
        } else {
            Set<ServiceType> services = ((AbstractMap<ServiceType, KService>) mServices).keySet();
            KLog.verbose(TAG, "Calling update for %s, force: %s.",
                    TextUtils.isEmpty(service) ? services : service,
                    force);
            for (ServiceType serviceType : services) {
                KService kService = mServices.get(serviceType);
                // A null or empty name selects every service. Otherwise the name must equal
                // ServiceType.toString(), e.g. "LOCATION".
                if (TextUtils.isEmpty(service)
                        || service.equals(serviceType.toString())) {
                    long startTime = System.currentTimeMillis();
                    // The cache is written only when the service reports a change, so an unchanged
                    // service costs no disk write.
                    if (kService.update(updateFlags, force)) {
                        saveCache(serviceType, kService.serializeState(mGson));
                        long duration = System.currentTimeMillis() - startTime;
                        KLog.debug(TAG, "Updated service '%s' in %d ms", serviceType, duration);
                    }
                }
            }
        }
        return updateFlags;
    }

    /**
     * Return a service instance if found, otherwise create a new instance and load
     * any available cached value
     *
     *
     * @param serviceType requested service type
     * @return the {@link KService} instance for the requested {@link ServiceType} or null if not
     * found.
     */
    public KService getService(ServiceType serviceType) {
        synchronized (mServices) {
            // The check and the put run under one lock, so two threads cannot create the same
            // service twice.
            if (!mServices.containsKey(serviceType)) {
                KLog.debug(TAG, "Creating service %s", serviceType);
                KService service = serviceType.createService(this);
                // createService may return null. Nothing is stored then, and the final get returns
                // null.
                if (service != null) {
                    // Cached state is restored before filters are registered and before the
                    // visibility call, so the first onEnabledChanged sees the restored data.
                    service.onSettingChanged(loadCache(serviceType));
                    service.registerIntentFilters(mFgFilter, mBgFilter);
                    mServices.put(serviceType, service);
                    // Force reload of the visibility to update service state
                    setVisible(mVisible);
                }
            }
        }
        // Double check for success
        return mServices.get(serviceType);
    }

    /**
     * This method will dispatch the intent to all services that are listening for it
     * @param intent The intent received
     */
    protected void handleIntent(Intent intent) {
        KLog.verbose(TAG,"Received intent %s", intent.getAction());
        KUpdateFlags updateFlags = new KUpdateFlags();
        // The cache is reloaded before the general dispatch below, so services see the new state
        // when they handle this same intent.
        if (ACTION_CACHE_UPDATED.equals(intent.getAction())) {
            try {
                ServiceType serviceType = ServiceType.valueOf(intent.getStringExtra(EXTRA_CACHE_NAME));
                int myPid = android.os.Process.myPid();
                // The default is our own pid, so an intent without the pid extra counts as our own
                // and is ignored.
                if (myPid != intent.getIntExtra(EXTRA_CACHE_PID, myPid)) {
                    getService(serviceType).onSettingChanged(loadCache(serviceType));
                }
            } catch (Exception e) {
                // A missing or unknown name makes valueOf throw. The intent is still delivered to
                // all services below.
                KLog.debug(TAG, "Invalid cache update action: " + e.getMessage());
            }
        }

        // Iterate over all services and deliver intent
        synchronized (mServices) {
            Set<ServiceType> services = ((AbstractMap<ServiceType, KService>) mServices).keySet();
            for (ServiceType serviceType : services) {
                KService kService = mServices.get(serviceType);
                kService.onIntentReceived(updateFlags, intent);
            }
        }

        // Update dependencies and send intents
        if (!updateFlags.isEmpty()) {
            KEnv.sendUpdate(mContext, TAG, updateFlags);
        }
    }

    protected void saveCache(ServiceType serviceType, String state) {
        // A null or empty state is never written.
        if (!TextUtils.isEmpty(state)) {
            KServiceCacheProvider.writeCache(getContext(), SERVICE_FOLDER, serviceType.getFileName(), state);
            Intent intent = new Intent(ACTION_CACHE_UPDATED);
            intent.putExtra(EXTRA_CACHE_NAME, serviceType.toString());
            intent.putExtra(EXTRA_CACHE_PID, android.os.Process.myPid());
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Set the service visibility, this will potentially start background updates for services that
     * handle this
     *
     * @param visible Current visibility of the consumer of this manager
     */
    public void setVisible(boolean visible) {
        mVisible = visible;

        // Notify all registered services
        synchronized (mServices) {
            Set<ServiceType> services = ((AbstractMap<ServiceType, KService>) mServices).keySet();
            for (ServiceType serviceType : services) {
                KService kService = mServices.get(serviceType);
                kService.onEnabledChanged(mVisible);
            }
        }

        // When in visible mode, register the foreground receiver.
        // Otherwise, un-register it.
        if (mVisible || !mIsEditor) {
            try {
                mContext.unregisterReceiver(mBgReceiver);
            } catch (IllegalArgumentException ignore) {
            }
            mContext.registerReceiver(mBgReceiver, mBgFilter);
        }

        if (mVisible) {
            try {
                mContext.unregisterReceiver(mFgReceiver);
            } catch (IllegalArgumentException ignore) {
            }
            mContext.registerReceiver(mFgReceiver, mFgFilter);
        } else {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, e.g. when hiding twice. The catch makes repeated hides harmless.
            try {
                mContext.unregisterReceiver(mFgReceiver);
                if (mIsEditor) {
                    mContext.unregisterReceiver(mBgReceiver);
                }
            } catch (IllegalArgumentException ignore) {
            }
        }

        // Becoming visible also starts KUpdateService.
        if (mVisible) {
            startUpdateService();
        }
    }

    public boolean isEditor() {
        return mIsEditor;
    }

    /**
     * Try reload any cache data stored in {@link #SERVICE_FOLDER}
     */
    public void reloadCaches() {
        synchronized (mServices) {
            Set<ServiceType> services = ((AbstractMap<ServiceType, KService>) mServices).keySet();
            for (ServiceType serviceType : services) {
                KService kService = mServices.get(serviceType);
                kService.onSettingChanged(loadCache(serviceType));
            }
        }
    }

    public void startUpdateService() {
        Intent intent = new Intent(mContext, KUpdateService.class);
        mContext.startService(intent);
    }

    protected Context getContext() {
        return mContext;
    }

    protected boolean isVisible() {
        return mVisible;
    }

    protected Gson getGson() {
        return mGson;
    }


    /**
     * Broadcast receiver forwarding the received intents to the service manager
     */
    private static class ServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent!=null) {
                KServiceManager.getInstance(context).handleIntent(intent);
            }
        }
    }
}
