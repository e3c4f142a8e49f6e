/*
 * Keeps one process-wide registry of brokers keyed by BrokerType, creating each broker lazily and
 * letting it add actions to a foreground and a background intent filter. Visibility changes fan
 * out to every broker and re-register two receivers: the foreground one only while visible, the
 * background one while visible or outside the editor. Received broadcasts come back through the
 * singleton and are offered to every broker, and the flags the brokers set are emitted once on the
 * update bus. update() drives a network-gated refresh of all brokers or of one named broker.
 */
package org.lansaza.lib.brokers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateBus;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.scheduler.NetworkUpdateJob;
import org.lansaza.lib.utils.NetworkUtils;
import org.lansaza.lib.utils.PowerHelper;
import org.lansaza.lib.utils.ScreenUtils;

public class KBrokerManager {

    private static final String TAG = KLog.makeLogTag(KBrokerManager.class);

    @SuppressLint("StaticFieldLeak") // SAFE: Using application context
    private static KBrokerManager sInstance;

    @NonNull
    private final Context mContext;

    @NonNull
    private final Map<BrokerType, KBroker> mServices;

    private boolean mIsEditor;

    private boolean mVisible;

    /**
     * Brokers add their actions to these filters in registerFilters(), but a receiver only sees
     * the actions present when it was last registered, which is why setVisible() re-registers both
     * receivers.
     */
    private IntentFilter mFgFilter = new IntentFilter();
    private IntentFilter mBgFilter = new IntentFilter();

    private BroadcastReceiver mFgReceiver = new ServiceReceiver();
    private BroadcastReceiver mBgReceiver = new ServiceReceiver();

    public static KBrokerManager getInstance(@NonNull Context context) {
        return getInstance(context, true);
    }

    /**
     * Only the first call creates the instance; later calls return it and ignore registerServices,
     * whatever its value.
     */
    public static KBrokerManager getInstance(@NonNull Context context, Boolean registerServices) {
        if (sInstance == null) {
            KLog.debug(TAG, "Creating service manager");
            sInstance = new KBrokerManager(context.getApplicationContext(), registerServices);
        }
        return sInstance;
    }

    private KBrokerManager(@NonNull Context context, Boolean registerServices) {
        mContext = context.getApplicationContext();
        mServices = new ConcurrentHashMap<>();
        mIsEditor = KEnv.isEditor(context);
        mVisible = PowerHelper.isScreenOn(context);
        KLog.info(TAG, "Service manager started, editor: %b", mIsEditor);
        // Creates four brokers in this order. Each getBroker() call that adds one also runs
        // setVisible(), so the receivers are re-registered after every addition.
        if (registerServices) {
            getBroker(BrokerType.BROADCAST);
            getBroker(BrokerType.BATTERY);
            getBroker(BrokerType.TRAFFIC);
            getBroker(BrokerType.LOCATION);
        }
    }

    public boolean isEditor() {
        return mIsEditor;
    }

    /**
     * Visibility is turned off first, so the foreground receiver (and, in the editor, the
     * background one) is unregistered before each broker gets onShutdown(); sInstance keeps
     * pointing at this manager.
     */
    public void destroy() {
        setVisible(false);
        synchronized (mServices) {
            for (BrokerType key : mServices.keySet()) {
                KBroker service = mServices.get(key);
                if (service != null) {
                    service.onShutdown();
                }
            }
        }
    }

    @Nullable
    public KBroker getBroker(BrokerType serviceType) {
        // A broker is created at most once per type, under the map lock. If createBroker() returns
        // null, nothing is stored and null is returned. After a new broker is stored, setVisible()
        // re-registers the receivers with the filters it extended and tells the broker the current
        // visibility.
        boolean changed = false;
        synchronized (mServices) {
            if (!mServices.containsKey(serviceType)) {
                KLog.debug(TAG, "Creating service %s", serviceType);
                KBroker service = serviceType.createBroker(this);
                if (service != null) {
                    service.registerFilters(mFgFilter, mBgFilter);
                    mServices.put(serviceType, service);
                    changed = true;
                }
            }
        }
        if (changed) {
            setVisible(mVisible);
        }
        return mServices.get(serviceType);
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
        ScreenUtils.Companion.reset();
        for (BrokerType key : mServices.keySet()) {
            KBroker service = mServices.get(key);
            if (service != null) {
                service.onVisibilityChanged(visible);
            }
        }
        // Unregistering first avoids registering the same receiver twice; Android throws
        // IllegalArgumentException for a receiver that is not registered, and unregisterQuietly
        // swallows it. Example: an editor that is hidden keeps neither receiver, while a
        // non-editor that is hidden keeps only the background one.
        if (mVisible || !mIsEditor) {
            unregisterQuietly(mBgReceiver);
            mContext.registerReceiver(mBgReceiver, mBgFilter);
        }
        if (mVisible) {
            unregisterQuietly(mFgReceiver);
            mContext.registerReceiver(mFgReceiver, mFgFilter);
        } else {
            // Hiding drops the foreground receiver. The background receiver is dropped only in the
            // editor, so outside the editor background actions keep arriving while hidden.
            try {
                mContext.unregisterReceiver(mFgReceiver);
                if (mIsEditor) {
                    mContext.unregisterReceiver(mBgReceiver);
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        scheduleNetworkJob();
        if (!isEditor()) {
            NetworkUpdateJob.Companion.updateVisibility(getContext(), mVisible);
        }
    }

    private void unregisterQuietly(BroadcastReceiver receiver) {
        try {
            mContext.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    public void refreshVisibility() {
        setVisible(mVisible);
    }

    protected boolean isVisible() {
        return mVisible;
    }

    public void scheduleNetworkJob() {
        NetworkUpdateJob.Companion.schedule(getContext(), false, false, false, false);
    }

    /**
     * Returns empty flags without touching any broker when there is no network. A null or empty
     * specificService updates every broker; otherwise only the broker whose BrokerType.toString()
     * equals it is updated. All brokers write into the same flags object, and a time is logged
     * only when a broker reports true.
     */
    public KUpdateFlags update(String specificService, boolean force) {
        KUpdateFlags flags = new KUpdateFlags();
        if (!NetworkUtils.isConnected(mContext)) {
            KLog.debug(TAG, "No network, no update...");
            return flags;
        }
        Set<BrokerType> keys = mServices.keySet();
        KLog.warn(TAG, "Calling update for %s, force: %s [editor:%s]",
                TextUtils.isEmpty(specificService) ? keys : specificService, force, isEditor());
        for (BrokerType key : keys) {
            KBroker service = mServices.get(key);
            if (TextUtils.isEmpty(specificService) || specificService.equals(key.toString())) {
                long t = System.currentTimeMillis();
                boolean updated = service != null && service.update(flags, force);
                if (updated) {
                    t = System.currentTimeMillis() - t;
                    KLog.debug(TAG, "Updated service '%s' in %d ms", key, t);
                }
            }
        }
        return flags;
    }

    /**
     * Every broker sees the intent and may set flags. A single combined emit follows, and none at
     * all when no broker set anything.
     */
    protected void dispatchIntent(@NonNull Intent intent) {
        KLog.warn(TAG, "Received intent %s", intent.getAction());
        KUpdateFlags flags = new KUpdateFlags();
        synchronized (mServices) {
            for (BrokerType key : mServices.keySet()) {
                KBroker service = mServices.get(key);
                service.onIntentReceived(flags, intent);
            }
        }
        if (!flags.isEmpty()) {
            KUpdateBus.getInstance().emitFlags(flags);
        }
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * Being static, it holds no manager reference and resolves the singleton from the received
     * context on each broadcast. That call creates the manager, with all four brokers, if none
     * exists yet.
     */
    private static class ServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                getInstance(context).dispatchIntent(intent);
            }
        }

    }

}
