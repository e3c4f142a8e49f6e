/*
 * Tracks Wi-Fi and cellular signal strength in one SignalStatus, which readers fetch through
 * getSignalStatus. Wi-Fi RSSI arrives through the RSSI_CHANGED broadcast registered in
 * registerFilters and handled in onIntentReceived. Cellular level, ASU and dBm arrive through a
 * PhoneStateListener, which calls postUpdate(KUpdateFlags.SIGNAL) after each change. The listener
 * exists only after a runnable on the main looper has built it. It is registered with the
 * TelephonyManager only while the broker is visible and the phone-state permission is held, and
 * visibility changes switch that registration on and off.
 */
package org.lansaza.lib.brokers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.permission.Permission;

public class SignalBroker extends KBroker {

    private static final String TAG = KLog.makeLogTag(SignalBroker.class);
    private final TelephonyManager mPhoneManager;
    private BrokerPhoneStateListener mPhoneStateListener;
    private SignalStatus mSignalStatus;

    protected SignalBroker(KBrokerManager brokerManager) {
        super(brokerManager);
        mPhoneManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (mSignalStatus == null) {
            mSignalStatus = new SignalStatus();
        }

        // The phone state listener is created on the main thread
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        // Once the listener exists, re-applies the current visibility so
                        // registration happens without waiting for the next visibility change.
                        mPhoneStateListener = new BrokerPhoneStateListener();
                        onVisibilityChanged(isVisible());
                    }
                });

        onVisibilityChanged(isVisible());
    }

    public SignalStatus getSignalStatus() {
        return mSignalStatus;
    }

    @Override
    protected void onVisibilityChanged(boolean b) {
        // Registers for data-connection, signal-strength and service-state callbacks only when all
        // three conditions hold. If the listener exists but the broker is hidden or the permission
        // is missing, it is unregistered with LISTEN_NONE. If the listener is not yet built,
        // nothing happens.
        if (mPhoneStateListener != null && b && Permission.phoneStatePermission.hasAllPermissions(getContext())) {
            mPhoneManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
        } else if (mPhoneStateListener != null) {
            mPhoneManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    protected void registerFilters(IntentFilter brokerFilter, IntentFilter permanentBrokerFilter) {
        brokerFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
    }

    @Override
    protected void onIntentReceived(KUpdateFlags flags, Intent intent) {
        // Stores the RSSI carried by the broadcast, using -200 when the extra is absent, and adds
        // flag 512 to the flags for this intent.
        if (WifiManager.RSSI_CHANGED_ACTION.equals(intent.getAction())) {
            mSignalStatus.setWifiRssi(intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -200));
            flags.add(512L);
        }
    }

    @Override
    protected void onShutdown() {

    }

    public static class SignalStatus {
        /**
         * Gson writes these fields under the keys shown. The initial values stay until the first
         * broadcast or signal callback replaces them.
         */
        @SerializedName("wifi_rssi") private int mWifiRssi = 6;
        @SerializedName("wifi_level") private int mWifiLevel = 4;
        @SerializedName("phone_level") private int mPhoneLevel = 3;
        @SerializedName("phone_asu_level") private int mPhoneAsuLevel = 9;
        @SerializedName("phone_dbm") private int mPhoneDbm = 5;

        public int getPhoneAsuLevel() {
            return mPhoneAsuLevel;
        }

        public int getPhoneDbm() {
            return mPhoneDbm;
        }

        public int getPhoneLevel() {
            return mPhoneLevel;
        }

        protected void setWifiRssi(int rssi) {
            mWifiRssi = rssi;
            // Maps the RSSI onto a level from 0 to 9, so the stored level always follows the
            // stored RSSI.
            mWifiLevel = WifiManager.calculateSignalLevel(rssi, 10);
        }

        public int getWifiRssi() {
            return mWifiRssi;
        }

        protected void setPhoneAsuLevel(int asuLevel) {
            mPhoneAsuLevel = asuLevel;
        }

        protected void setPhoneDbm(int dbm) {
            mPhoneDbm = dbm;
        }

        protected void setPhoneLevel(int level) {
            mPhoneLevel = level;
        }

        public int getWifiLevel() {
            return mWifiLevel;
        }
    }

    /**
     * Phone state listener, used to monitor phone signal strength
     */
    private class BrokerPhoneStateListener extends PhoneStateListener {

        /**
         * Calls a no-argument SignalStrength getter by name through reflection and unboxes its
         * result. Any lookup or invocation failure returns -1, which is then stored like a real
         * reading.
         */
        private int getSignalValue(SignalStrength signalStrength, String methodName) {
            try {
                Method method = SignalStrength.class.getMethod(methodName);
                return (int) method.invoke(signalStrength);
            } catch (NoSuchMethodException e) {
                KLog.debug(TAG, "Method not available: " + methodName);
            } catch (InvocationTargetException | IllegalAccessException e) {
                e.printStackTrace();
            }
            return -1;
        }

        @Override
        public void onDataConnectionStateChanged(int state, int networkType) {
            KLog.info(TAG, "onDataConnectionStateChanged: state=%s, type=%s", state, networkType);
            postUpdate(KUpdateFlags.SIGNAL);
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            KLog.info(TAG, "onServiceStateChanged: %s", serviceState);
            postUpdate(KUpdateFlags.SIGNAL);
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            // A null reading is ignored, leaving the previous values in place and posting no
            // update.
            if (signalStrength == null) {
                return;
            }
            KLog.info(TAG, "%s", signalStrength);
            mSignalStatus.setPhoneLevel(getSignalValue(signalStrength, "getLevel"));
            mSignalStatus.setPhoneAsuLevel(getSignalValue(signalStrength, "getAsuLevel"));
            mSignalStatus.setPhoneDbm(getSignalValue(signalStrength, "getDbm"));
            postUpdate(KUpdateFlags.SIGNAL);
        }
    }
}
