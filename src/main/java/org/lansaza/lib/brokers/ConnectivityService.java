/*
 * Reports the device's cellular and Wi-Fi status by querying the telephony, Wi-Fi and connectivity
 * system services captured in the constructor. Nothing is cached: each getter reads live system
 * state when called, which is why refresh never reports a change. The broadcasts added in
 * registerIntentFilters reach onIntentReceived, which only raises an update flag so the caller
 * re-reads these getters.
 */
package org.lansaza.lib.brokers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;

public class ConnectivityService extends KService {

    private static final String TAG = KLog.makeLogTag(ConnectivityService.class);

    private final WifiManager mWifiManager;
    private final TelephonyManager mTelephonyManager;
    private final ConnectivityManager mConnectivityManager;

    public ConnectivityService(KServiceManager manager, ServiceType type) {
        super(manager, type);
        mWifiManager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
        mTelephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        mConnectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        onEnabledChanged(isInitialized());
    }

    /**
     * Checks run in priority order: airplane mode wins, then a missing or empty carrier name gives
     * OFF, and only then are the data state and roaming flag consulted.
     */
    public CellState getCellState()
    {
        boolean isAirplane = Settings.Global.getInt(getContext().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        boolean hasCarrier = mTelephonyManager != null
                && mTelephonyManager.getNetworkOperatorName() != null
                && mTelephonyManager.getNetworkOperatorName().length() != 0;

        if (isAirplane)
            return CellState.AIRPLANE;
        if (!hasCarrier)
            return CellState.OFF;

        // Any data state other than DATA_DISCONNECTED counts as having data, so roaming with data
        // gives DATAROAMING and roaming without it gives ROAMING.
        if (mTelephonyManager.getDataState() == TelephonyManager.DATA_DISCONNECTED)
            return (mTelephonyManager.isNetworkRoaming() ? CellState.ROAMING : CellState.ON);
        else
            return (mTelephonyManager.isNetworkRoaming() ? CellState.DATAROAMING : CellState.DATA);
    }

    /**
     * ENABLED means the radio is on but getWifiSsid returned an empty string, which covers both no
     * connection and unreadable connection details.
     */
    public WifiState getWifiState()
    {
        if (mWifiManager == null || !mWifiManager.isWifiEnabled()) {
            return WifiState.DISABLED;
        }
        if (getWifiSsid().length() == 0) {
            return WifiState.ENABLED;
        }
        return WifiState.CONNECTED;
    }

    public int getWifiLinkSpeed()
    {
        // A null manager, network info or connection info surfaces as a NullPointerException and
        // falls through to 0, so 0 stands for both no connection and unreadable information.
        try {
            NetworkInfo nInfo = mConnectivityManager.getNetworkInfo(1);
            if (nInfo.isConnected()) {
                WifiInfo wInfo = mWifiManager.getConnectionInfo();
                return wInfo.getLinkSpeed();
            }
        } catch (NullPointerException npe) {
            // Wi-Fi information not available
        }
        return 0;
    }

    public String getCarrierName() {
        return mTelephonyManager.getNetworkOperatorName();
    }

    public String getWifiSsid() {
        try {
            NetworkInfo nInfo = mConnectivityManager.getNetworkInfo(1);
            if (nInfo.isConnected()) {
                WifiInfo wInfo = mWifiManager.getConnectionInfo();
                // The SSID comes wrapped in double quotes; each quote becomes a space and trim
                // removes them, so a quoted Home becomes Home.
                return wInfo.getSSID().replace('"', ' ').trim();
            }
        } catch (NullPointerException npe) {
            // Wi-Fi information not available
        }
        return "";
    }

    /**
     * Maps the telephony network type code to a label; unlisted codes such as 0, and a missing
     * telephony manager, both give None.
     */
    public String getNetworkTypeName() {
        if (mTelephonyManager == null) {
            return "None";
        }
        switch (mTelephonyManager.getNetworkType()) {
            case 1:
                return "GPRS";
            case 2:
                return "EDGE";
            case 3:
                return "UMTS";
            case 4:
                return "CDMA";
            case 5:
                return "EVDO0";
            case 6:
                return "EVDOA";
            case 8:
                return "HSDPA";
            case 9:
                return "HSUPA";
            case 10:
                return "HSPA";
            case 12:
                return "EVDOB";
            case 7:
                return "1xRTT";
            case 14:
                return "EHRPD";
            case 15:
                return "HSPA+";
            case 11:
                return "IDEN";
            case 13:
                return "LTE";
        }
        return "None";
    }

    /**
     * Uses the same codes as getNetworkTypeName but returns a short badge, e.g. code 8 gives H and
     * 13 gives 4G; a missing manager returns an empty string while an unlisted code returns None.
     */
    public String getNetworkGeneration() {
        if (mTelephonyManager == null) {
            return "";
        }
        switch (mTelephonyManager.getNetworkType()) {
            case 1:
                return "2G";
            case 2:
                return "E";
            case 3:
                return "3G";
            case 4:
                return "2G";
            case 5:
                return "E";
            case 6:
                return "E";
            case 8:
                return "H";
            case 9:
                return "H";
            case 10:
                return "H";
            case 12:
                return "E";
            case 7:
                return "2G";
            case 14:
                return "E";
            case 15:
                return "H";
            case 11:
                return "I";
            case 13:
                return "4G";
        }
        return "None";
    }

    @Override
    protected void registerIntentFilters(IntentFilter intentFilter, IntentFilter stickyIntentFilter) {
        // Only the normal filter is filled; the sticky filter is left as given.
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
    }

    @Override
    protected void onIntentReceived(KUpdateFlags sKUpdateFlags, Intent intent) {
        // Every received broadcast raises the same flag, whatever its action.
        sKUpdateFlags.add(1024);
    }

    @Override
    protected boolean refresh(KUpdateFlags sKUpdateFlags, boolean force) {
        return false;
    }

    @Override
    protected void onEnabledChanged(boolean isInitializing) {

    }
}
