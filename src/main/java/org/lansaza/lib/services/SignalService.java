/*
 * Keeps one shared signal status up to date from two sources: a phone state listener that is
 * registered only while the service is visible, and the wifi RSSI broadcast that registerFilters
 * subscribes to. The signal strength callback writes level, ASU level and dBm into the status and
 * then calls applyCacheData with the signal flag, while the other listener callbacks only call
 * applyCacheData. The constructor creates the status before syncing the listener with visibility,
 * because callbacks write straight into it.
 */
package org.lansaza.lib.services;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;

/**
 * Service that provides wifi and phone signal informations
 *
 */
public class SignalService extends KService {

    static final String TAG = KLog.makeLogTag(SignalService.class);


    /**
     * The same instance lasts for the life of the service and is returned as-is by
     * getSignalStatus, so holders see later updates.
     */
    SignalService$SignalStatus mSignalStatus;
    private final TelephonyManager mPhoneManager;
    // ----------------------- Signal Strenght ---------------------------

    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            if (signalStrength != null) {
                KLog.debug(TAG, "%s", signalStrength);
                // Each value falls back to -1 when its getter cannot be found or invoked.
                mSignalStatus.setPhoneLevel(invokeSignalMethod(signalStrength, "getLevel"));
                mSignalStatus.setPhoneAsuLevel(invokeSignalMethod(signalStrength, "getAsuLevel"));
                mSignalStatus.setPhoneDbm(invokeSignalMethod(signalStrength, "getDbm"));
                // Called once, after all three values are written, so the update follows a
                // complete set of phone values.
                applyCacheData(KUpdateFlags.FLAG_UPDATE_SIGNAL, TAG);
            }
        }

        // Looks the getter up by reflection as it may be missing on some platform versions
        private int invokeSignalMethod(SignalStrength signal, String name) {
            try {
                Method method = SignalStrength.class.getMethod(name);
                return (Integer) method.invoke(signal);
            } catch (NoSuchMethodException e) {
                KLog.info(TAG, "Method not available: " + name);
                return -1;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return -1;
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            KLog.debug(TAG, "onServiceStateChanged: %s", serviceState);
            // Nothing is stored from the service state; the change only triggers the same signal
            // update.
            applyCacheData(KUpdateFlags.FLAG_UPDATE_SIGNAL, TAG);
        }

        @Override
        public void onDataConnectionStateChanged(int state, int networkType) {
            KLog.debug(TAG, "onDataConnectionStateChanged: state=%s, type=%s", state, networkType);
            applyCacheData(KUpdateFlags.FLAG_UPDATE_SIGNAL, TAG);
        }

    };


    public SignalService(KServiceManager manager, ServiceType serviceType) {
        super(manager, serviceType);
        mPhoneManager = (TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE);

        if (mSignalStatus == null) {
            mSignalStatus = new SignalService$SignalStatus();
        }
        // Applies the current visibility at once, so the listener starts without waiting for a
        // visibility change.
        onVisibilityChanged(this.isVisible());
    }

    public SignalService$SignalStatus getSignalStatus() {
        return mSignalStatus;
    }


    @Override
    protected void onVisibilityChanged(boolean visible) {
        if (visible) {
            mPhoneManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                    | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
                    | PhoneStateListener.LISTEN_SERVICE_STATE);
        } else {
            // LISTEN_NONE drops every subscription, so no phone callbacks arrive while hidden.
            mPhoneManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }


    @Override
    protected boolean onUpdate(KUpdateFlags updateFlags, boolean forced) {
        // Nothing is polled here; readings arrive only through the listener and the RSSI
        // broadcast.
        return false;
    }


    @Override
    protected void onIntentReceived(KUpdateFlags flags, Intent intent) {
        final String action = intent.getAction();
        // Flag bit 256 is added for every received intent, before the action is checked.
        flags.add(256);

        if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
            // A missing extra yields -200, which setWifiRssi maps to wifi level 0.
            int rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -200);
            mSignalStatus.setWifiRssi(rssi);
        }
    }

    @Override
    protected void registerFilters(IntentFilter iFilter, IntentFilter sFilter) {
        iFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
    }
}
