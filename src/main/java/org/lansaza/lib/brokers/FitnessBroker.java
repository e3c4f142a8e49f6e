/*
 * Gives other code access to fitness data held by a bound FitnessService. Binding starts in the
 * constructor and again whenever the broker becomes visible without a live connection.
 * mServiceConnection stores the binder interface in mIFitnessService when it arrives and posts a
 * FITNESS update so callers query again. Each query copies that field to a local, requires both
 * mServiceBound and a non-null service, and forwards the call. It falls back to 0, null or an
 * empty b_2 when unbound or when the remote call throws.
 */
package org.lansaza.lib.brokers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.gms.common.ConnectionResult;

import k.c.a.b_2;
import k.c.a.g_2;

import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.services.FitnessService;
import org.lansaza.lib.services.IFitnessService;

/**
 * Broker that gives access to fitness data through {@link FitnessService}
 */
public class FitnessBroker extends KBroker {

    private static final String TAG = KLog.makeLogTag(FitnessBroker.class);

    /**
     * Set and cleared by the connection callbacks and by unbindService2; it is null until the
     * connection arrives, even while mServiceBound is true.
     */
    IFitnessService mIFitnessService;
    /**
     * Result of the last bindService call, cleared only by unbindService2.
     */
    private boolean mServiceBound = false;

    protected FitnessBroker(KBrokerManager brokerManager) {
        super(brokerManager);
        // Field initializers, including mServiceConnection, have already run once super returned,
        // so the connection object exists for this call.
        bindService2();
    }

    @Override
    protected void onShutdown() {
        unbindService2();
    }

    @Override
    protected void onVisibilityChanged(boolean enabled) {
        // Rebinds when the service was lost or never bound, which also covers a disconnect that
        // left mServiceBound true.
        if (enabled && (mIFitnessService == null || !mServiceBound)) {
            bindService2();
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mIFitnessService = IFitnessService.Stub.asInterface(service);
            KLog.debug(TAG, "onServiceConnected() connected");
            // Queries made before this point returned fallbacks, so the update lets callers read
            // again now that calls can succeed.
            postUpdate(KUpdateFlags.FITNESS);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // mServiceBound stays true here because the Android binding remains registered, so
            // only the interface is dropped.
            mIFitnessService = null;
            KLog.debug(TAG, "onServiceDisconnected() disconnected");
        }
    };

    private void bindService2() {
        // Unbinding first keeps at most one binding on mServiceConnection when rebinding.
        unbindService2();
        Intent bindIntent = new Intent(getContext(), FitnessService.class);
        // bindService only starts the connection; the interface arrives later in
        // onServiceConnected.
        mServiceBound = getContext().bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindService2() {
        if (mServiceConnection != null && mServiceBound) {
            try {
                getContext().unbindService(mServiceConnection);
            } catch (Exception ignore) {
            }
            mServiceBound = false;
            mIFitnessService = null;
        }
    }

    public ConnectionResult getConnectionResult() {
        // Copied to a local because unbindService2 or onServiceDisconnected can null the field
        // between the check and the call.
        IFitnessService service = mIFitnessService;
        if (mServiceBound && service != null) {
            try {
                return service.getConnectionResult();
            } catch (RemoteException e) {
                KLog.warning(TAG, "Unable to get info from service: " + e.getMessage());
            }
        }
        return null;
    }

    public void requestRefresh() {
        IFitnessService service = mIFitnessService;
        if (mServiceBound && service != null) {
            try {
                service.requestRefresh();
            } catch (RemoteException e) {
                KLog.warning(TAG, "Unable to get info from service: " + e.getMessage());
            }
        }
    }

    public long queryValueDefault(long start, long end, String dataType) {
        IFitnessService service = mIFitnessService;
        if (mServiceBound && service != null) {
            try {
                return service.queryValueDefault(start, end, dataType);
            } catch (RemoteException e) {
                KLog.warning(TAG, "Unable to get info from service: " + e.getMessage());
            }
        }
        // Zero covers both an unbound service and a failed remote call.
        return 0;
    }

    public long queryValue(long start, long end, String dataType, int unit) {
        IFitnessService service = mIFitnessService;
        if (mServiceBound && service != null) {
            try {
                return service.queryValue(start, end, dataType, unit);
            } catch (RemoteException e) {
                KLog.warning(TAG, "Unable to get info from service: " + e.getMessage());
            }
        }
        return 0;
    }

    public long queryTotal(long start, long end, String dataType, int unit) {
        IFitnessService service = mIFitnessService;
        if (mServiceBound && service != null) {
            try {
                return service.queryTotal(start, end, dataType, unit);
            } catch (RemoteException e) {
                KLog.warning(TAG, "Unable to get info from service: " + e.getMessage());
            }
        }
        return 0;
    }

    public long queryAverage(long start, long end, String dataType, int unit) {
        IFitnessService service = mIFitnessService;
        if (mServiceBound && service != null) {
            try {
                return service.queryAverage(start, end, dataType, unit);
            } catch (RemoteException e) {
                KLog.warning(TAG, "Unable to get info from service: " + e.getMessage());
            }
        }
        return 0;
    }

    public long queryMaximum(long start, long end, String dataType, int unit) {
        IFitnessService service = mIFitnessService;
        if (mServiceBound && service != null) {
            try {
                return service.queryMaximum(start, end, dataType, unit);
            } catch (RemoteException e) {
                KLog.warning(TAG, "Unable to get info from service: " + e.getMessage());
            }
        }
        return 0;
    }

    public b_2 queryDataPoint(long start, long end, String dataType, int unit, g_2 zone) {
        IFitnessService service = mIFitnessService;
        if (mServiceBound && service != null) {
            try {
                long endTime = service.queryDataPoint(start, end, dataType, unit);
                // The returned long is used as the end time of the b_2 built here, and the
                // fallback below is the no-argument b_2.
                return new b_2(endTime, g_2.a).a(zone);
            } catch (RemoteException e) {
                KLog.warning(TAG, "Unable to get info from service: " + e.getMessage());
            }
        }
        return new b_2();
    }

    public String queryText(long start, long end, int unit) {
        IFitnessService service = mIFitnessService;
        if (mServiceBound && service != null) {
            try {
                return service.queryText(start, end, unit);
            } catch (RemoteException e) {
                KLog.warning(TAG, "Unable to get info from service: " + e.getMessage());
            }
        }
        // Unlike the numeric queries, the text fallback is null rather than an empty value.
        return null;
    }
}
