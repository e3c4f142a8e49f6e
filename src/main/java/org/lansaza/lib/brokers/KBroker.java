package org.lansaza.lib.brokers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import org.lansaza.lib.KConfig;
import org.lansaza.lib.KUpdateBus;
import org.lansaza.lib.KUpdateFlags;

/**
 * Base for data providers owned by a KBrokerManager. Subclasses read context, editor mode and
 * visibility through the manager, and notify listeners with postUpdate.
 */
public abstract class KBroker {

    @NonNull
    private final KBrokerManager mKBrokerManager;

    protected KBroker(@NonNull KBrokerManager manager) {
        this.mKBrokerManager = manager;
    }

    /**
     * Entry point the manager calls. The default onUpdate changes nothing and returns false.
     */
    public boolean update(KUpdateFlags flags, boolean force) {
        return onUpdate(flags, force);
    }

    /**
     * Callback for shutting down the service
     */
    abstract protected void onShutdown();

    /**
     * Callback called when visibility changed
     *
     * @param visible If we are visible or not
     */
    abstract protected void onVisibilityChanged(boolean visible);

    /**
     * Callback when service has been updated
     *
     * @param flags Flags affected
     * @param force Should force update
     * @return true if something was updated
     */
    protected boolean onUpdate(KUpdateFlags flags, boolean force) {
        return false;
    }

    @NonNull
    protected KConfig getConfig() {
        return KConfig.getInstance(getContext());
    }

    protected boolean isEditor() {
        return mKBrokerManager.isEditor();
    }

    protected boolean isVisible() {
        return mKBrokerManager.isVisible();
    }

    protected final void postUpdate(KUpdateFlags flags) {
        KUpdateBus.getInstance().emitFlags(flags);
    }

    protected Context getContext() {
        return mKBrokerManager.getContext();
    }

    protected KBroker getBroker(BrokerType serviceType) {
        return mKBrokerManager.getBroker(serviceType);
    }

    /**
     * Called once, when the manager creates this broker. Add actions to f for the receiver that is
     * active only while visible, and to b for the other receiver.
     */
    protected void registerFilters(IntentFilter f, IntentFilter b) {
    }

    protected void onIntentReceived(KUpdateFlags flags, Intent intent) {
    }

}
