/*
 * Reports the device's cellular and Wi-Fi status as enums, strings and a link speed, all read on
 * demand from the platform's Wi-Fi, telephony and connectivity managers fetched once in the
 * constructor. It stores no state of its own and its update never reports a change. Its part in
 * the service cycle is to register connectivity, phone, configuration and airplane-mode broadcasts
 * and to mark each one it receives with a fixed flag value. The manager then asks for a refresh,
 * after which callers read fresh values through the getters.
 */
package org.lansaza.lib.services;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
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
        // Brings the service in line with the manager's visibility as soon as it is built, the
        // same call the manager makes later when visibility changes.
        onVisibilityChanged(isVisible());
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {

    }

    @Override
    protected boolean onUpdate(KUpdateFlags flags, boolean force) {
        // Always false, so the manager never writes a cache file for this service; all of its data
        // comes from the live getters.
        return false;
    }

    @Override
    protected void onIntentReceived(KUpdateFlags flags, Intent intent) {
        // Adds flag value 512 for every intent delivered, whatever its action, so the manager's
        // handler sees non-empty flags and requests an update.
        flags.add(512);
    }

    @Override
    protected void registerFilters(IntentFilter fgFilter, IntentFilter bgFilter) {
        // Every action goes into the foreground filter only, so the manager delivers these
        // broadcasts just while it is visible.
        fgFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        fgFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        fgFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        fgFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        fgFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        fgFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
    }

    /**
     * Checks run in priority order: airplane mode wins over everything, then an empty or missing
     * operator name means OFF, and only after that are data state and roaming combined.
     */
    public CellState getCellState() {
        if (Settings.System.getInt(getContext().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
            return CellState.AIRPLANE;
        }

        if (mTelephonyManager == null || mTelephonyManager.getNetworkOperatorName() == null ||
                mTelephonyManager.getNetworkOperatorName().length() == 0) {
            return CellState.OFF;
        }

        // Any data state other than disconnected counts as data. For example, roaming with data
        // disconnected gives ROAMING, while roaming with data connected gives DATAROAMING.
        if (mTelephonyManager.getDataState() == TelephonyManager.DATA_DISCONNECTED) {
            return mTelephonyManager.isNetworkRoaming() ? CellState.ROAMING : CellState.ON;
        }
        return mTelephonyManager.isNetworkRoaming() ? CellState.DATAROAMING : CellState.DATA;
    }

    public WifiState getWifiState() {
        // An enabled radio with no SSID counts as ENABLED rather than CONNECTED, because
        // getWifiSsid returns an empty string whenever the Wi-Fi network is not connected.
        if (mWifiManager != null && mWifiManager.isWifiEnabled()) {
            return getWifiSsid().length() == 0 ? WifiState.ENABLED : WifiState.CONNECTED;
        } else {
            return WifiState.DISABLED;
        }
    }

    public int getWifiLinkSpeed() {
        // A null manager, network info or connection info throws NullPointerException here; it is
        // swallowed and the method falls through to 0, which is also the result when Wi-Fi is not
        // connected.
        try {
            if (mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                return mWifiManager.getConnectionInfo().getLinkSpeed();
            }
        } catch (NullPointerException ignore) {
        }
        return 0;
    }


    public String getOperatorName() {
        return mTelephonyManager.getNetworkOperatorName();
    }

    public String getWifiSsid() {
        try {
            if (mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                // Quote characters become spaces and the ends are trimmed, so an SSID reported as
                // "Home" with quotes comes back as Home.
                return mWifiManager.getConnectionInfo().getSSID().replace('"', ' ').trim();
            }
        } catch (NullPointerException ignore) {
        }
        return "";
    }

    @SuppressWarnings({"WrongConstant", "ResourceType"})
    public String getNetworkTypeName() {
        // Without a telephony manager the result is "None", the same value as for an unlisted
        // network type.
        if (mTelephonyManager == null) {
            return "None";
        }
        switch (mTelephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "EVDO0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "EVDOA";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case 15: // TelephonyManager.NETWORK_TYPE_HSPAP
                return "HSPA+";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            case 13: // TelephonyManager.NETWORK_TYPE_LTE
                return "LTE";
            case 12: // TelephonyManager.NETWORK_TYPE_EVDO_B
                return "EVDOB";
            case 11: // TelephonyManager.NETWORK_TYPE_IDEN
                return "IDEN";
            case 14: // TelephonyManager.NETWORK_TYPE_EHRPD
                return "EHRPD";
            default:
                return "None";
        }
    }

    /**
     * Maps the same network types as getNetworkTypeName onto a short label; it returns "" when
     * there is no telephony manager and "None" for an unlisted type.
     */
    public String getNetworkGeneration() {
        if (mTelephonyManager == null) {
            return "";
        }
        switch (mTelephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "E";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "E";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "E";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "H";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "H";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "H";
            case 15: // TelephonyManager.NETWORK_TYPE_HSPAP
                return "H";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "3G";
            case 13: // TelephonyManager.NETWORK_TYPE_LTE
                return "4G";
            case 12: // TelephonyManager.NETWORK_TYPE_EVDO_B
                return "E";
            case 11: // TelephonyManager.NETWORK_TYPE_IDEN
                return "I";
            case 14: // TelephonyManager.NETWORK_TYPE_EHRPD
                return "E";
            default:
                return "None";
        }
    }
}
