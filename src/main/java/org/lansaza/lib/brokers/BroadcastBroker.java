/*
 * Binds to CoreService and uses its ICoreService binder to read and publish broadcast entries by
 * group and value id. The constructor binds at once, and the connection callback later stores the
 * proxy and posts a BROADCAST update. Visibility changes rebind if needed, pass the lock state to
 * the service outside the editor, and drop cached expressions when hidden. onShutdown unbinds.
 */
package org.lansaza.lib.brokers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.HashMap;

import org.lansaza.lib.KContext;
import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.parser.StringExpression;
import org.lansaza.lib.plugins.BroadcastEntry;
import org.lansaza.lib.services.CoreService;
import org.lansaza.lib.services.ICoreService;

/**
 * Broker for Broadcast service
 */
public class BroadcastBroker extends KBroker {
    private static final String TAG = KLog.makeLogTag(BroadcastBroker.class);

    /**
     * One StringExpression per group and value pair, reused across calls; guarded by synchronizing
     * on the map itself.
     */
    private final HashMap<String, StringExpression> mExpressionCache = new HashMap<>();

    /**
     * Set only by the connection callback, and null until the service connects or after it
     * disconnects or is unbound.
     */
    ICoreService mICoreService;
    /**
     * The result of bindService; reads require both this flag and a non-null proxy.
     */
    private boolean mServiceBound = false;

    protected BroadcastBroker(KBrokerManager manager) {
        super(manager);
        // This is safe in the constructor because field initializers, including
        // mServiceConnection, run before the constructor body.
        bindCoreService();
    }

    /**
     * Connects to the background service, so other providers and broadcasts can be received
     */
    private void bindCoreService() {
        if (mServiceConnection == null || !mServiceBound) {
            unbindCoreService();
            // bindService only starts the binding, and the proxy arrives later in
            // onServiceConnected, so mICoreService can still be null right after this returns.
            mServiceBound = getContext().bindService(new Intent(getContext(), CoreService.class),
                    mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Unbinds the background service
     */
    private void unbindCoreService() {
        if (mServiceConnection != null && mServiceBound) {
            try {
                // Any exception is swallowed so that the flag and proxy below are still reset.
                getContext().unbindService(mServiceConnection);
            } catch (Exception e) {
                /* Silent */
            }
            mServiceBound = false;
            mICoreService = null;
        }
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        if (isVisible && (mICoreService == null || !mServiceBound)) {
            bindCoreService();
        }

        if (!isEditor()) {
            // Reads the field once so the null check and the call use the same reference even if
            // the callback clears it in between.
            ICoreService service = mICoreService;
            if (service != null && mServiceBound) {
                try {
                    service.setLocked(isVisible);
                } catch (RemoteException e) {
                    KLog.warning(TAG, "Unable to talk with service: " + e.getMessage());
                }
            }
        }
        synchronized (mExpressionCache) {
            if (!isVisible) {
                // Dropping cached expressions when hidden makes the next read build them again
                // with the KContext it is given then.
                mExpressionCache.clear();
            }
        }
    }

    @Override
    protected void onShutdown() {
        unbindCoreService();
    }

    public Object getBroadcastValue(KContext kContext, String groupId, String valueId) {
        if (mServiceBound) {
            ICoreService service = mICoreService;
            if (service != null) {
                try {
                    BroadcastEntry entry = service.getBroadcastEntry(groupId, valueId);
                    if (entry != null) {
                        // Entries that are not raw values are evaluated as expressions
                        if (!entry.isRaw()) {
                            // For example, group "weather" and value "temp" give the key
                            // "weather-temp".
                            String cacheKey = String.format("%s-%s", groupId, valueId);
                            synchronized (mExpressionCache) {
                                if (!mExpressionCache.containsKey(cacheKey)) {
                                    // The KContext is bound only when the expression is first
                                    // created; later calls with a different KContext reuse it.
                                    mExpressionCache.put(cacheKey, new StringExpression(kContext));
                                }
                                StringExpression exp = mExpressionCache.get(cacheKey);
                                exp.setExpression(entry.getValue());
                                // Returns the shared StringExpression object, not a string, with
                                // its expression replaced by the latest entry value.
                                return exp;
                            }
                        }
                        return entry.getValue();
                    }
                } catch (RemoteException e) {
                    KLog.warning(TAG, "Unable to get info from service: " + e.getMessage());
                }
            }
        }
        // Reached when unbound, when no proxy is set, when there is no entry, or after a
        // RemoteException.
        return null;
    }

    public void sendValue(String groupId, String valueId, String value) {
        if (mServiceBound) {
            ICoreService service = mICoreService;
            if (service != null) {
                try {
                    // The value is dropped without any notice when the service is not bound or not
                    // yet connected.
                    service.publishEntry(groupId, valueId, value);
                } catch (RemoteException e) {
                    KLog.warning(TAG, "Unable to get info from service: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Callback from the service to receive connection/disconnection events
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mICoreService = ICoreService.Stub.asInterface(service);
            KLog.debug(TAG, "onServiceConnected() connected");
            // Posting BROADCAST lets dependants read values again now that the service can answer.
            postUpdate(KUpdateFlags.BROADCAST);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // mServiceBound is left unchanged, so reads return null until a proxy is set again.
            mICoreService = null;
            KLog.debug(TAG, "onServiceDisconnected() disconnected");
        }
    };

}
