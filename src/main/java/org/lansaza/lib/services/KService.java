/*
 * Base class for the services that KServiceManager creates, one for each service type. The manager
 * calls registerFilters once when it creates a service, onCacheUpdated with the stored JSON string
 * (or null), onVisibilityChanged whenever visibility changes, update for a refresh pass, and
 * onIntentReceived for every broadcast it receives. Subclasses must implement the visibility and
 * update hooks; the other hooks do nothing by default. The helper methods just pass through to the
 * manager.
 */
package org.lansaza.lib.services;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.gson.Gson;

import org.lansaza.lib.KConfig;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;

public abstract class KService {
    private static final String TAG = KLog.makeLogTag(KService.class);

    private final KServiceManager mKServiceManager;
    private final ServiceType mServiceType;

    protected KService(KServiceManager manager, ServiceType serviceType) {
        mKServiceManager = manager;
        mServiceType = serviceType;
    }

    protected void onCacheUpdated(String cacheString) {

    }

    protected void registerFilters(IntentFilter fgFilter, IntentFilter bgFilter) {

    }

    protected void onIntentReceived(KUpdateFlags flags, Intent intent) {

    }

    public boolean isEditor() {
        return mKServiceManager.isEditor();
    }

    protected String serializeState(Gson gson) {
        // Returning null makes the manager skip writing a cache file, though it still sends the
        // cache-updated broadcast outside the editor.
        return null;
    }

    public boolean update(KUpdateFlags flags, boolean force) {
        // A true result tells the manager to serialize this service and save its cache.
        return onUpdate(flags, force);
    }

    protected void applyCacheData(KUpdateFlags flags, String cacheString) {
        KEnv.requestUpdate(getContext(), cacheString, flags);
    }

    protected Context getContext() {
        return mKServiceManager.getContext();
    }

    protected void startUpdateService() {
        mKServiceManager.startUpdateService();
    }

    protected void saveCache() {
        mKServiceManager.saveCache(mServiceType, serializeState(getGson()));
    }

    protected KConfig getConfig() {
        return KConfig.getInstance(getContext());
    }

    protected Gson getGson() {
        return mKServiceManager.getGson();
    }

    protected boolean isVisible() {
        return mKServiceManager.isVisible();
    }

    protected abstract void onVisibilityChanged(boolean visible);

    protected abstract boolean onUpdate(KUpdateFlags flags, boolean force);
}
