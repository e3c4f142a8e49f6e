/*
 * Keeps one process-wide registry of brokers keyed by BrokerType and routes system broadcasts and
 * network refreshes to them. getService creates each broker lazily, and each new broker adds its
 * actions to a shared foreground and background intent filter. setVisible records visibility,
 * tells every broker, re-registers the two receivers from those filters and reschedules the
 * network jobs. A broadcast reaches IntentReceiver, which calls dispatchIntent; every broker adds
 * its flags to one ContentFlags, and a non-empty result goes to ContentUpdater. collectUpdates
 * does the same for a network-driven refresh, and clearInstance tears the registry down so the
 * next getInstance starts afresh.
 */
package org.lansaza.lib.brokers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.lansaza.config.BuildEnv;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.AppSchedulers;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.ContentUpdater;
import org.lansaza.lib.UpdateReceiver;
import org.lansaza.lib.extensions.ContextExtensionsKt;
import org.lansaza.lib.scheduler.NetworkUpdateJob;
import org.lansaza.lib.utils.DisplayPowerUtils;
import org.lansaza.lib.utils.DisplayUtils;

public class BrokerManager {

    private static final String TAG = AppLogger.tagFor(BrokerManager.class);

    private final Context mContext;
    /**
     * Holds one broker per type, and the map itself is the lock for creating, stopping and
     * dispatching to brokers.
     */
    private final Map<BrokerType, BaseBroker> mServices;
    /**
     * Both filters are filled by each broker's registerFilters and only grow, so a later
     * setVisible registers the receivers with every action added so far.
     */
    private final IntentFilter mFgFilter = new IntentFilter();
    private final IntentFilter mBgFilter = new IntentFilter();
    private final BroadcastReceiver mFgReceiver = new IntentReceiver();
    private final BroadcastReceiver mBgReceiver = new IntentReceiver();
    /**
     * Decides whether the background receiver stays registered while hidden.
     */
    private final boolean mIsEditor;
    private boolean mVisible;

    /**
     * Holds only the application context taken in the constructor.
     */
    @SuppressLint("StaticFieldLeak")
    private static BrokerManager sInstance;

    /**
     * When registerDefaults is true, four brokers are created here, and each getService call runs
     * setVisible, re-registering the receivers as the filters grow.
     */
    private BrokerManager(Context context, Boolean registerDefaults) {
        mContext = context.getApplicationContext();
        mServices = new ConcurrentHashMap<>();
        // A broadcast handled in place while the default brokers register reaches this manager
        sInstance = this;
        mIsEditor = BuildEnv.isEditor(context);
        mVisible = DisplayPowerUtils.isScreenOn(context);
        AppLogger.infoFormat(TAG, "Service manager started, editor: %b", mIsEditor);
        if (registerDefaults) {
            getService(BrokerType.BROADCAST);
            getService(BrokerType.BATTERY);
            getService(BrokerType.TRAFFIC);
            getService(BrokerType.LOCATION);
        }
    }

    /**
     * Hides first so brokers see onEnabledChanged(false), then stops them. The background receiver
     * is removed explicitly because setVisible(false) keeps it registered outside the editor.
     * Errors are logged, and the instance is dropped either way.
     */
    public static void clearInstance() {
        if (sInstance != null) {
            synchronized (sInstance.mServices) {
                try {
                    sInstance.setVisible(false);
                    sInstance.stopAll();
                    try {
                        sInstance.mContext.unregisterReceiver(sInstance.mBgReceiver);
                    } catch (IllegalArgumentException ignore) {
                    }
                    sInstance.mServices.clear();
                } catch (Exception e) {
                    AppLogger.errorWithException(TAG, "Unable to clear services", e);
                }
            }
        }
        sInstance = null;
    }

    public static BrokerManager getInstance(@androidx.annotation.NonNull Context context) {
        return BrokerManager.create(context, true);
    }

    /**
     * Once an instance exists, registerDefault is ignored and the existing manager is returned as
     * it is.
     */
    public static BrokerManager create(@androidx.annotation.NonNull Context context, Boolean registerDefault) {
        if (sInstance == null) {
            sInstance = new BrokerManager(context.getApplicationContext(), registerDefault);
        }
        return sInstance;
    }

    private void stopAll() {
        // Hiding before stopObserving removes the receivers, so no broadcast reaches a broker
        // after it stops.
        setVisible(false);
        synchronized (mServices) {
            for (BrokerType type : mServices.keySet()) {
                BaseBroker service = mServices.get(type);
                if (service != null) {
                    service.stopObserving();
                }
            }
        }
    }

    /**
     * Creation happens under the lock, so at most one broker is made per type. setVisible runs
     * outside the lock and only after an add, so the new broker gets the current visibility and
     * its filter actions are registered. If type.getInstance gives null, nothing is stored and
     * null is returned.
     */
    public BaseBroker getService(BrokerType type) {
        boolean added = false;
        synchronized (mServices) {
            if (!mServices.containsKey(type)) {
                BaseBroker service = type.getInstance(this);
                if (service != null) {
                    service.registerFilters(mFgFilter, mBgFilter);
                    mServices.put(type, service);
                    added = true;
                }
            }
        }
        if (added) {
            setVisible(mVisible);
        }
        return mServices.get(type);
    }

    /**
     * Same as getService, the name most callers use.
     */
    public BaseBroker getBroker(BrokerType type) {
        return getService(type);
    }

    /**
     * The class argument only fixes T. The cast is unchecked, so a mismatch surfaces as a
     * ClassCastException where the caller uses the result.
     */
    public <T extends BaseBroker> T getServiceAs(BrokerType type, Class<T> service) {
        return (T) getService(type);
    }

    protected Context getContext() {
        return mContext;
    }

    public boolean isEditor() {
        return mIsEditor;
    }

    protected boolean isVisible() {
        return mVisible;
    }

    /**
     * All brokers write into one ContentFlags, so a broadcast touching several of them ends in a
     * single dispatchUpdate.
     */
    protected void dispatchIntent(Intent intent) {
        ContentFlags flags = new ContentFlags();
        synchronized (mServices) {
            for (BrokerType type : mServices.keySet()) {
                BaseBroker service = mServices.get(type);
                if (service != null) {
                    service.onBrokerEvent(flags, intent);
                }
            }
        }
        if (!flags.isEmpty()) {
            ContentUpdater.getInstance().dispatchUpdate(flags);
        }
    }

    /**
     * Re-applies the current visibility, which picks up filter actions added since and reschedules
     * the network jobs.
     */
    public void refresh() {
        setVisible(mVisible);
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
        DisplayUtils.INSTANCE.clearCache();
        for (BrokerType type : mServices.keySet()) {
            BaseBroker service = mServices.get(type);
            if (service != null) {
                service.onEnabledChanged(visible);
            }
        }
        // Each receiver is removed before it is registered again, so registrations do not pile up.
        try {
            mContext.unregisterReceiver(mBgReceiver);
        } catch (IllegalArgumentException ignore) {
        }
        try {
            mContext.unregisterReceiver(mFgReceiver);
        } catch (IllegalArgumentException ignore) {
        }
        // Visible means both receivers are registered. Hidden outside the editor means the
        // background receiver only. Hidden in the editor means neither.
        if (mVisible || !mIsEditor) {
            ContextCompat.registerReceiver(mContext, mBgReceiver, mBgFilter, ContextCompat.RECEIVER_EXPORTED);
        }
        if (mVisible) {
            ContextCompat.registerReceiver(mContext, mFgReceiver, mFgFilter, ContextCompat.RECEIVER_EXPORTED);
        } else {
            try {
                mContext.unregisterReceiver(mFgReceiver);
                if (mIsEditor) {
                    mContext.unregisterReceiver(mBgReceiver);
                }
            } catch (IllegalArgumentException ignore) {
            }
        }

        scheduleNetworkUpdate();

        // In the editor no periodic update is scheduled, only the one-off forceUpdate above.
        if (!isEditor()) {
            NetworkUpdateJob.Companion.scheduleUpdate(getContext(), mVisible);
        }
    }

    public void scheduleNetworkUpdate() {
        NetworkUpdateJob.Companion.forceUpdate(getContext(), false, false, false, false);
    }

    /**
     * A null or empty serviceToUpdate selects every broker; otherwise it must equal the type's
     * toString. When offline, UpdateReceiver is told and empty flags come back without asking any
     * broker.
     */
    public ContentFlags collectUpdates(@androidx.annotation.Nullable String serviceToUpdate, boolean force) {
        ContentFlags result = new ContentFlags();

        if (!ContextExtensionsKt.isNetworkConnected(mContext)) {
            UpdateReceiver.sendNetworkMissing(getContext(), serviceToUpdate, force);
            return result;
        }
        Set<BrokerType> serviceTypes = mServices.keySet();
        BaseBroker service;

        for (BrokerType type : serviceTypes) {
            service = mServices.get(type);
            if (TextUtils.isEmpty(serviceToUpdate) || serviceToUpdate.equals(type.toString())) {
                if (service != null) {
                    service.handleEvent(result, force);
                }
            }
        }
        return result;
    }

    /**
     * Calls getInstance, so a broadcast arriving after clearInstance builds a new manager with the
     * default brokers. Errors are logged, not passed back to the receiver.
     */
    private static class IntentReceiver extends BroadcastReceiver {

        @SuppressLint("CheckResult")
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent != null) {
                io.reactivex.rxjava3.core.Single.fromCallable(() -> {
                    BrokerManager.getInstance(context).dispatchIntent(intent);
                    return true;
                }).subscribeOn(AppSchedulers.trampolineScheduler())
                        .subscribe(
                                res -> { },
                                err -> AppLogger.warnWithException(TAG, "Unable to update service", err)
                        );
            }
        }
    }

}
