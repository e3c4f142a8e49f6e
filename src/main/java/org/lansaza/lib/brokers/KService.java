/*
 * Base class for services run by KServiceManager: it forwards context, config, Gson,
 * initialization state and cache storage to the manager and defines hooks for subclasses. The
 * manager drives a service through update, which delegates to the abstract refresh; the intent,
 * setting and serialization hooks default to doing nothing.
 */
package org.lansaza.lib.brokers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.gson.Gson;

import org.lansaza.lib.KConfig;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;

public abstract class KService {

    private final KServiceManager mKServiceManager;
    private final ServiceType mServiceType;

    private static final String TAG = KLog.makeLogTag(KService.class);

    protected KService(KServiceManager manager, ServiceType type) {
        mKServiceManager = manager;
        mServiceType = type;
    }

    protected void applyUpdate(final KUpdateFlags flags, final String what) {
        KEnv.fillUpdateFlags(getContext(), what, flags);
    }

    protected void notifyChanged() {
        mKServiceManager.notifyChanged();
    }

    /**
     * Default returns null, so publishState saves null unless a subclass overrides this.
     */
    protected String serializeState(Gson gson) {
        return null;
    }

    protected void registerIntentFilters(IntentFilter intentFilter, IntentFilter stickyIntentFilter) { }

    protected void onSettingChanged(String key) {

    }

    protected void onIntentReceived(KUpdateFlags sKUpdateFlags, Intent intent) {

    }

    public void publishState() {
        mKServiceManager.saveCache(mServiceType, serializeState(getGson()));
    }

    /**
     * Reports the manager's editor mode rather than a per-service setting.
     */
    public boolean isEnabled() {
        return mKServiceManager.isEditor();
    }

    protected Context getContext() {
        return mKServiceManager.getContext();
    }

    protected KConfig getConfig() {
        return KConfig.getInstance(getContext());
    }

    protected boolean isInitialized() {
        return mKServiceManager.isInitialized();
    }

    protected Gson getGson() {
        return mKServiceManager.getGson();
    }

    /**
     * The returned value tells the caller whether this service's state changed.
     */
    public boolean update(KUpdateFlags sKUpdateFlags, boolean force) {
        return refresh(sKUpdateFlags, force);
    }

    protected abstract boolean refresh(KUpdateFlags sKUpdateFlags, boolean force);
    protected abstract void onEnabledChanged(boolean isInitializing);
}
