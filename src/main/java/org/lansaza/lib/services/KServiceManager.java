/*
 * A process-wide singleton that creates one KService per ServiceType and merges their intent
 * filters into a foreground receiver and a background receiver. Visibility controls which
 * receivers are registered, and becoming visible starts the update service. updateServices lets
 * each service refresh and writes the JSON state of any changed service to its own cache file.
 * Outside the editor it then broadcasts ACTION_CACHE_UPDATED with the type name. In the editor,
 * which never runs updates, that broadcast makes the named service reload the file, so the editor
 * shows the state that the updating process wrote.
 */
package org.lansaza.lib.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import org.lansaza.api.FileUtils;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.KUpdateService;
import org.lansaza.lib.utils.FileHelper;

public class KServiceManager {

    public static final String ACTION_CACHE_UPDATED = "org.lansaza.service.CACHE_UPDATE";

    public static final String EXTRA_CACHE_NAME = "org.lansaza.service.CACHE_NAME";

    private static final String TAG = KLog.makeLogTag(KServiceManager.class);
    /**
     * One shared Gson is used both to serialize the state written by updateServices and for the
     * services' own getGson calls.
     */
    private static final Gson mGson = new GsonBuilder().a().create();
    private static KServiceManager sInstance;

    private final Context mContext;
    private final ConcurrentHashMap<ServiceType, KService> mServices;
    private IntentFilter mFgFilter = new IntentFilter();
    private IntentFilter mBgFilter = new IntentFilter();
    private BroadcastReceiver mFgReceiver = new KServiceManager$ServiceReceiver();
    private BroadcastReceiver mBgReceiver = new KServiceManager$ServiceReceiver();
    private boolean mVisible = false;
    private boolean mIsEditor = false;

    private KServiceManager(Context context) {
        mContext = context;
        mServices = new ConcurrentHashMap<>();

        mIsEditor = KEnv.isEditor(context);
        if (mIsEditor) {
            // Only the editor listens for cache-updated broadcasts, since only the editor reloads
            // service state from disk.
            mBgFilter.addAction(ACTION_CACHE_UPDATED);
        }

        KLog.i(TAG, "Service manager started, editor: %b", mIsEditor);

        // Four services are created eagerly; each creation also reapplies visibility, which
        // registers the receivers.
        getService(ServiceType.BATTERY);
        getService(ServiceType.TRAFFIC);
        getService(ServiceType.LOCATION);
        getService(ServiceType.BROADCAST);
    }

    public static KServiceManager getInstance(Context context) {
        if (sInstance == null) {
            KLog.d(TAG, "Creating service manager");
            // The context from the first call is kept until destroy clears the instance.
            sInstance = new KServiceManager(context);
        }
        return sInstance;
    }

    static public void destroy() {
        if (sInstance != null) {
            // Hiding unregisters the receivers before the services are dropped; outside the editor
            // the background receiver is released afterwards. Failures are only
            // logged, and the instance is cleared either way.
            synchronized (sInstance.mServices) {
                try {
                    sInstance.setVisible(false);
                    sInstance.mServices.clear();
                    if (!sInstance.mIsEditor) {
                        sInstance.mContext.unregisterReceiver(sInstance.mBgReceiver);
                    }
                } catch (Exception e) {
                    KLog.d(TAG, "Unable to clear services", e);
                }
            }
        }
        sInstance = null;
    }

    public KService getService(ServiceType type) {
        synchronized (mServices) {
            // Stored cache is loaded and filters are added before the service is published in the
            // map. setVisible is then called again so the receivers are re-registered with any new
            // actions.
            if (!mServices.containsKey(type)) {
                KLog.d(TAG, "Creating service %s", type);
                KService service = type.createService(this);
                service.onCacheUpdated(loadCache(type));
                service.registerFilters(mFgFilter, mBgFilter);
                mServices.put(type, service);
                setVisible(mVisible);
            }
        }
        return mServices.get(type);
    }

    /**
     * Gives every existing service its file content again, or null if the file is missing or
     * cannot be read.
     */
    public void reloadCaches() {
        synchronized (mServices) {
            for (ServiceType type : mServices.keySet()) {
                mServices.get(type).onCacheUpdated(loadCache(type));
            }
        }
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
        synchronized (mServices) {
            for (ServiceType type : mServices.keySet()) {
                mServices.get(type).onVisibilityChanged(visible);
            }
        }

        // Outside the editor the background receiver is always registered; in the editor, only
        // while visible. It is unregistered first, ignoring the error for a receiver that is not
        // yet registered, so the current filter applies.
        if (mVisible || !mIsEditor) {
            try {
                mContext.unregisterReceiver(mBgReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            mContext.registerReceiver(mBgReceiver, mBgFilter);
        }
        // Editor hidden means no receivers; visible means both receivers in either mode; hidden
        // outside the editor leaves only the background one.
        if (mVisible) {
            try {
                mContext.unregisterReceiver(mFgReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            mContext.registerReceiver(mFgReceiver, mFgFilter);
        } else {
            try {
                mContext.unregisterReceiver(mFgReceiver);
                if (mIsEditor) {
                    mContext.unregisterReceiver(mBgReceiver);
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        if (mVisible) {
            startUpdateService();
        }
    }

    public void startUpdateService() {
        Intent updateIntent = new Intent(mContext, KUpdateService.class);
        mContext.startService(updateIntent);
    }

    public KUpdateFlags updateServices() {
        KUpdateFlags updateFlags = new KUpdateFlags();
        // With no network, or in the editor, the returned flags stay empty and no service is
        // called.
        if (!KEnv.isNetworkAvailable(mContext)) {
            KLog.v(TAG, "No network, no update...");
        } else if (mIsEditor) {
            KLog.d(TAG, "Update called from the editor, not allowed.");
        } else {
            KLog.v(TAG, "Calling update for %s", mServices.keySet());

            for (ServiceType type : mServices.keySet()) {
                long start = System.currentTimeMillis();
                KService service = mServices.get(type);
                boolean updated = service.update(updateFlags, false);
                if (updated) {
                    // Only services that report a change are saved, each under its own type's
                    // file.
                    saveCache(type, service.serializeState(mGson));
                    long took = System.currentTimeMillis() - start;
                    KLog.d(TAG, "Updated service '%s' in %d ms", type, took);
                }
            }
        }
        return updateFlags;
    }

    protected void handleIntent(Intent intent) {
        KLog.v(TAG, "Received intent %s", intent.getAction());
        KUpdateFlags updateFlags = new KUpdateFlags();
        // The extra must hold a ServiceType constant name; a missing or unknown value throws
        // inside the try and is only logged. getService may create the service here if it does not
        // exist yet.
        if (mIsEditor && ACTION_CACHE_UPDATED.equals(intent.getAction())) {
            try {
                ServiceType type = ServiceType.valueOf(intent.getStringExtra(EXTRA_CACHE_NAME));
                KService service = getService(type);
                service.onCacheUpdated(loadCache(type));
            } catch (Exception e) {
                KLog.d(TAG, "Invalid cache update action: " + e.getMessage());
            }
        }

        synchronized (mServices) {
            for (ServiceType type : mServices.keySet()) {
                mServices.get(type).onIntentReceived(updateFlags, intent);
            }
        }
        // An update is requested only when some service added a flag for this intent.
        if (!updateFlags.isEmpty()) {
            KEnv.requestUpdate(mContext, TAG, updateFlags);
        }
    }

    protected Context getContext() {
        return mContext;
    }

    protected boolean isVisible() {
        return mVisible;
    }

    public boolean isEditor() {
        return mIsEditor;
    }

    protected Gson getGson() {
        return mGson;
    }

    protected void saveCache(ServiceType type, String content) {
        File cacheFile = FileUtils.getCacheFile(getContext(), "service", type.getJsonFileName());
        // Locking on the static TAG string makes saves and loads wait for each other across all
        // instances, so a reader never sees a half-written file.
        synchronized (TAG) {
            if (content != null) {
                try (BufferedWriter writer = new BufferedWriter(new FileWriter(cacheFile, false), 32 * 1024)) {
                    writer.write(content);
                    writer.close();
                } catch (IOException e) {
                    KLog.d(TAG, "Cache write failed: "+cacheFile.getAbsolutePath(), e);
                }
            }
            // Outside the editor the broadcast goes out even when content is null and nothing was
            // written.
            if (!mIsEditor) {
                Intent intent = new Intent(ACTION_CACHE_UPDATED)
                        .putExtra(EXTRA_CACHE_NAME, type.toString());
                mContext.sendBroadcast(intent);
            }
        }
    }

    private String loadCache(ServiceType type) {
        File cacheFile = FileUtils.getCacheFile(getContext(), "service", type.getJsonFileName());
        synchronized (TAG) {
            // A missing, unreadable or empty file, or a failed read, all give null to the caller.
            if (cacheFile.exists() && cacheFile.canRead() && cacheFile.length() > 0) {
                try {
                    return FileHelper.readToString(cacheFile);
                } catch (IOException e) {
                    KLog.d(TAG, "Cache read failed: "+cacheFile.getAbsolutePath(), e);
                }
            }
            return null;
        }
    }
}
