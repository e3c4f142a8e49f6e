/*
 * Keeps WiFi and cellular signal readings in one SignalStatus object that is read through
 * getSignalStatus. WiFi RSSI arrives by broadcast intent. Cellular level, ASU and dBm arrive
 * through a PhoneStateListener registered with the TelephonyManager only while the service is
 * enabled, and each cellular callback asks the base service to apply a signal update.
 */
package org.lansaza.lib.brokers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;

/**
 * KService responsible for tracking WiFi and phone signal levels and connection state
 */

public class SignalService extends KService {
    static final String TAG = KLog.makeLogTag(SignalService.class);

    /**
     * Holds the latest readings and is changed in place by the intent and listener callbacks,
     * never replaced.
     */
    SignalStatus mSignalStatus;

    public SignalService(KServiceManager dataService, ServiceType type) {
        super(dataService, type);
        // The phone manager and listener fields have instance initializers, which run before this
        // constructor body even though they appear further down, so they are ready when
        // onEnabledChanged is called here.
        if (mSignalStatus == null) {
            mSignalStatus = new SignalStatus();
        }
        onEnabledChanged(isInitialized());
    }

    public SignalStatus getSignalStatus() {
        return mSignalStatus;
    }

    @Override
    protected void registerIntentFilters(IntentFilter filter, IntentFilter stickyFilter) {
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
    }

    @Override
    protected void onIntentReceived(KUpdateFlags updateFlags, Intent intent) {
        final String action = intent.getAction();
        updateFlags.add(512);
        // -200 is used when the intent carries no new RSSI extra, and setWifiRssi then derives the
        // WiFi level from it.
        if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
            mSignalStatus.setWifiRssi(intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -200));
        }
    }

    @Override
    protected void onEnabledChanged(boolean enabled) {
        // LISTEN_NONE unregisters the listener, so no cellular callbacks arrive while the service
        // is disabled and the last values stay as they were.
        if (enabled) {
            mPhoneManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE
                    | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
                    | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        } else {
            mPhoneManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Always false: readings are pushed by callbacks rather than pulled here.
     */
    @Override
    protected boolean refresh(KUpdateFlags updateFlags, boolean force) {
        return false;
    }

    private final TelephonyManager mPhoneManager =
            (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);

    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {

        // Each getter is looked up by name through reflection. A missing method, a failed
        // invocation or an access error all yield -1, which is then stored as the reading.
        private int getSignalValue(SignalStrength stregth, String methodname) {
            int value;
            try {
                Class cls = SignalStrength.class;
                Method method = cls.getMethod(methodname);
                value = (Integer) method.invoke(stregth);
            } catch (NoSuchMethodException e) {
                KLog.info(TAG, "Method not available: " + methodname);
                value = -1;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                value = -1;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                value = -1;
            }
            return value;
        }

        // Data connection and service state changes store nothing; they only trigger a signal
        // update with the values already stored.
        @Override
        public void onDataConnectionStateChanged(int state, int networkType) {
            KLog.debug(TAG, "onDataConnectionStateChanged: state=%s, type=%s",state, networkType);
            applyUpdate(KUpdateFlags.FLAG_UPDATE_SIGNAL, TAG);
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            KLog.debug(TAG, "onServiceStateChanged: %s", serviceState);
            applyUpdate(KUpdateFlags.FLAG_UPDATE_SIGNAL, TAG);
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signal) {
            // A null SignalStrength is ignored, with no stored value changed and no update
            // triggered.
            if (signal != null) {
                KLog.debug(TAG, "%s", signal);
                mSignalStatus.setPhoneLevel(getSignalValue(signal, "getLevel"));
                mSignalStatus.setPhoneAsuLevel(getSignalValue(signal, "getAsuLevel"));
                mSignalStatus.setPhoneDbm(getSignalValue(signal, "getDbm"));
                applyUpdate(KUpdateFlags.FLAG_UPDATE_SIGNAL, TAG);
            }
        }
    };

    /**
     * Current WiFi and phone signal values, serialized with Gson
     */
    public static class SignalStatus {

        /**
         * Gson writes the fields under these snake_case keys, and the setters are protected, so
         * values change only from this package or subclasses.
         */
        @SerializedName(value = "wifi_rssi")
        private int mWifiRssi;
        @SerializedName(value = "wifi_level")
        private int mWifiLevel;
        @SerializedName(value = "phone_level")
        private int mPhoneLevel;
        @SerializedName(value = "phone_asu_level")
        private int mPhoneAsuLevel;
        @SerializedName(value = "phone_dbm")
        private int mPhoneDbm;

        /**
         * Initial values are shown until the first intent or signal callback replaces them.
         */
        SignalStatus() {
            mWifiRssi = 6;
            mWifiLevel = 4;
            mPhoneLevel = 3;
            mPhoneAsuLevel = 9;
            mPhoneDbm = 5;
        }

        public int getWifiRssi() {
            return mWifiRssi;
        }

        protected void setWifiRssi(int wifiRssi) {
            mWifiRssi = wifiRssi;
            // calculateSignalLevel with 10 levels maps the RSSI onto 0 to 9, so the level is
            // recomputed on every RSSI change and has no setter of its own.
            mWifiLevel = WifiManager.calculateSignalLevel(mWifiRssi, 10);
        }

        public int getWifiLevel() {
            return mWifiLevel;
        }

        protected void setPhoneLevel(int level) {
            mPhoneLevel = level;
        }

        public int getPhoneLevel() {
            return mPhoneLevel;
        }

        protected void setPhoneAsuLevel(int level) {
            mPhoneAsuLevel = level;
        }

        public int getPhoneAsuLevel() {
            return mPhoneAsuLevel;
        }

        protected void setPhoneDbm(int dbm) {
            mPhoneDbm = dbm;
        }

        public int getPhoneDbm() {
            return mPhoneDbm;
        }
    }
}
