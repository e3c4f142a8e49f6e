/*
 * Abstract base for brokers that derive their context, settings, debug mode and paused state from
 * a shared manager. Subclasses add broadcast actions in registerFilters, receive intents in
 * onBrokerEvent, decide handling in shouldHandle, and call notifyEvent to dispatch a content
 * update through the ContentUpdater singleton.
 */
package org.lansaza.lib.brokers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.lansaza.lib.AppSettings;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.ContentUpdater;

public abstract class BaseBroker {
    private final BrokerManager mKBrokerManager;

    protected BaseBroker(BrokerManager mgr) {
        mKBrokerManager = mgr;
    }

    protected BaseBroker getBroker(BrokerType type) {
        return mKBrokerManager.getService(type);
    }

    protected Context getContext() {
        return mKBrokerManager.getContext();
    }

    protected AppSettings getPrefs() {
        return AppSettings.getInstance(getContext());
    }

    /**
     * Debug mode is the manager's editor flag, not a separate setting.
     */
    protected boolean isDebugMode() {
        return mKBrokerManager.isEditor();
    }

    /**
     * Paused exactly when the manager reports it is not visible.
     */
    protected boolean isPaused() {
        return !mKBrokerManager.isVisible();
    }


    /**
     * Delegates to shouldHandle, which returns false unless a subclass overrides it.
     */
    public boolean handleEvent(ContentFlags flags, boolean observerHasFlag) {
        return shouldHandle(flags, observerHasFlag);
    }

    protected abstract void stopObserving();

    protected abstract void onEnabledChanged(boolean enabled);

    /**
     * Runs onEnabledChanged from outside the manager, e.g. once a permission it needs is granted.
     */
    public final void setEnabled(boolean enabled) {
        onEnabledChanged(enabled);
    }

    protected boolean shouldHandle(ContentFlags flags, boolean observerHasFlag) {
        return false;
    }

    protected void onBrokerEvent(ContentFlags flags, Intent intent) {
    }

    protected void registerFilters(IntentFilter intentFilter, IntentFilter actionFilter) {
    }

    /**
     * Final, so every subclass reports changes the same way, passing its flags to the
     * ContentUpdater singleton.
     */
    protected final void notifyEvent(ContentFlags flags) {
        ContentUpdater.getInstance().dispatchUpdate(flags);
    }
}
