/*
 * Answers queries about SIM cards, cellular registration, Wi-Fi, Bluetooth audio and IP interfaces
 * by asking the Android system services at the moment of the call. Per-SIM methods take an index
 * into the active subscriptions sorted by slot, and getTelephony(index) turns that index into a
 * TelephonyManager, falling back to the default one. The receiver side, registerFilters and
 * onBrokerEvent, stores nothing but mWifiRssi; otherwise it only raises FLAG_SIGNAL or
 * FLAG_CONNECTION so callers know to read again. Where the code checks or catches a failure, it
 * returns a fallback such as -1, an empty string, null, "None" or "DISABLED" instead of throwing.
 */
package org.lansaza.lib.brokers;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.lansaza.lib.AppLogger;
import org.lansaza.lib.ContentFlags;

/**
 * Cellular, Wi-Fi, Bluetooth and network interface state for the nc() function. Values are read
 * from the system managers on each call; only the Wi-Fi RSSI comes from its broadcast.
 */
public class ConnectivityBroker extends BaseBroker {

    private static final String TAG = AppLogger.tagFor(ConnectivityBroker.class);

    /**
     * Starts at -200 and falls back to it when a broadcast lacks the extra; that is below any real
     * RSSI, so getWifiSignalLevel reports 0 until the first RSSI broadcast arrives.
     */
    private int mWifiRssi = -200;

    public ConnectivityBroker(BrokerManager manager) {
        super(manager);
    }

    /**
     * Phone signal of one SIM: level 0-4, dBm and ASU; -1 where the value cannot be read.
     */
    public static class PhoneSignal {
        private final int level;
        private final int dbm;
        private final int asu;

        /**
         * Callers outside the package only read a PhoneSignal; getPhoneSignalLevel builds it.
         */
        PhoneSignal(int level, int dbm, int asu) {
            this.level = level;
            this.dbm = dbm;
            this.asu = asu;
        }

        public int getLevel() {
            return level;
        }

        public int getDbm() {
            return dbm;
        }

        public int getAsu() {
            return asu;
        }
    }

    private TelephonyManager getTelephony() {
        return (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Taken from the application context so the Wi-Fi service does not keep a shorter-lived
     * context alive.
     */
    private WifiManager getWifi() {
        return (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Active subscriptions sorted by slot; empty without the phone state permission.
     */
    @SuppressLint("MissingPermission")
    private List<SubscriptionInfo> getSubscriptions() {
        try {
            SubscriptionManager sm = (SubscriptionManager) getContext().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            // A missing SubscriptionManager and a null list from it both lead to an empty list, so
            // getSimCount gives 0.
            List<SubscriptionInfo> list = sm != null ? sm.getActiveSubscriptionInfoList() : null;
            if (list == null) {
                return Collections.emptyList();
            }
            // Sorted into a copy so the system's list is left alone; slot order makes an index
            // stable, e.g. SIMs reported as slots 1 and 0 become index 0 = slot 0, index 1 = slot
            // 1.
            List<SubscriptionInfo> sorted = new ArrayList<>(list);
            Collections.sort(sorted, (a, b) -> Integer.compare(a.getSimSlotIndex(), b.getSimSlotIndex()));
            return sorted;
        } catch (SecurityException e) {
            return Collections.emptyList();
        }
    }

    /**
     * The telephony manager of the SIM at index, the default one when there is no such SIM.
     */
    private TelephonyManager getTelephony(int index) {
        // Subscriptions are queried again on each call. An index out of range, e.g. 2 with one
        // SIM, gives the default manager, so per-SIM getters then report the default SIM instead
        // of failing.
        TelephonyManager tm = getTelephony();
        List<SubscriptionInfo> subs = getSubscriptions();
        if (tm != null && index >= 0 && index < subs.size()) {
            return tm.createForSubscriptionId(subs.get(index).getSubscriptionId());
        }
        return tm;
    }

    public PhoneSignal getPhoneSignalLevel(int index) {
        TelephonyManager tm = getTelephony(index);
        // getSignalStrength exists from API 28; older devices and a null manager fall through to
        // (-1, -1, -1).
        if (tm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            SignalStrength signal = tm.getSignalStrength();
            if (signal != null) {
                int dbm = -1;
                int asu = -1;
                // dBm and ASU need getCellSignalStrengths from API 29 and come from its first
                // entry only; on API 28 the level is real while dBm and ASU stay -1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !signal.getCellSignalStrengths().isEmpty()) {
                    dbm = signal.getCellSignalStrengths().get(0).getDbm();
                    asu = signal.getCellSignalStrengths().get(0).getAsuLevel();
                }
                return new PhoneSignal(signal.getLevel(), dbm, asu);
            }
        }
        return new PhoneSignal(-1, -1, -1);
    }

    /**
     * Index of the default voice (true) or data (false) SIM among the active ones, -1 if none.
     */
    public int getDefaultSimIndex(boolean voice) {
        // If no default is set, the returned id matches no subscription, so the loop ends at -1.
        int subId = voice ? SubscriptionManager.getDefaultVoiceSubscriptionId()
                : SubscriptionManager.getDefaultDataSubscriptionId();
        List<SubscriptionInfo> subs = getSubscriptions();
        for (int i = 0; i < subs.size(); i++) {
            if (subs.get(i).getSubscriptionId() == subId) {
                return i;
            }
        }
        return -1;
    }

    public int getSimCount() {
        return getSubscriptions().size();
    }

    public boolean isAirplaneModeOn() {
        // A missing setting reads as 0, i.e. airplane mode off.
        return Settings.Global.getInt(getContext().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Carrier of the SIM card itself (may differ from the network operator when roaming).
     */
    public String getSimOperatorName(int index) {
        List<SubscriptionInfo> subs = getSubscriptions();
        // The subscription's carrier name is preferred; otherwise
        // TelephonyManager.getSimOperatorName is used, which for a bad index reads the default
        // SIM.
        if (index >= 0 && index < subs.size() && subs.get(index).getCarrierName() != null) {
            return subs.get(index).getCarrierName().toString();
        }
        TelephonyManager tm = getTelephony(index);
        return tm != null && tm.getSimOperatorName() != null ? tm.getSimOperatorName() : "";
    }

    /**
     * Name of the network operator the SIM at index is registered on, empty if unknown.
     */
    public String getOperatorName(int index) {
        TelephonyManager tm = getTelephony(index);
        String name = tm != null ? tm.getNetworkOperatorName() : null;
        return name != null ? name : "";
    }

    @SuppressLint("MissingPermission")
    private int getDataNetworkType(int index) {
        TelephonyManager tm = getTelephony(index);
        // Reading the data network type needs the phone state permission; without it the type is
        // unknown, which both name methods below turn into "None".
        try {
            return tm != null ? tm.getDataNetworkType() : TelephonyManager.NETWORK_TYPE_UNKNOWN;
        } catch (SecurityException e) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }

    /**
     * Any code not listed, including unknown, gives "None".
     */
    public String getDataNetworkTypeName(int index) {
        // Shares getDataNetworkType with getDataNetworkShortName, so a permission failure gives
        // "None" in both.
        switch (getDataNetworkType(index)) {
            case TelephonyManager.NETWORK_TYPE_GPRS: return "GPRS";
            case TelephonyManager.NETWORK_TYPE_EDGE: return "EDGE";
            case TelephonyManager.NETWORK_TYPE_UMTS: return "UMTS";
            case TelephonyManager.NETWORK_TYPE_CDMA: return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EVDO_0: return "EVDO0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A: return "EVDOA";
            case TelephonyManager.NETWORK_TYPE_1xRTT: return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_HSDPA: return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA: return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_HSPA: return "HSPA";
            case TelephonyManager.NETWORK_TYPE_IDEN: return "IDEN";
            case TelephonyManager.NETWORK_TYPE_EVDO_B: return "EVDOB";
            case TelephonyManager.NETWORK_TYPE_LTE: return "LTE";
            case TelephonyManager.NETWORK_TYPE_EHRPD: return "EHRPD";
            case TelephonyManager.NETWORK_TYPE_HSPAP: return "HSPA+";
            case TelephonyManager.NETWORK_TYPE_NR: return "NR";
        }
        return "None";
    }

    /**
     * The generation shown in a status bar: 2G, E, 3G, H, 4G, 5G; "None" when unknown.
     */
    public String getDataNetworkShortName(int index) {
        // Several codes fold into one generation, e.g. HSDPA, HSUPA, HSPA and HSPA+ all give "H",
        // while IDEN gives "I".
        switch (getDataNetworkType(index)) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "E";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "H";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "I";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
        }
        return "None";
    }

    /**
     * Wi-Fi level 0-9 from the last RSSI broadcast.
     */
    public int getWifiSignalLevel() {
        // Ten levels give a result from 0 to 9; with the initial -200 the result is 0.
        return WifiManager.calculateSignalLevel(mWifiRssi, 10);
    }

    public int getWifiRssi() {
        return mWifiRssi;
    }

    /**
     * Link speed in Mbps, 0 when Wi-Fi is not connected.
     */
    public int getWifiLinkSpeed() {
        WifiInfo info = getConnectedWifi();
        return info != null ? info.getLinkSpeed() : 0;
    }

    /**
     * SSID without its quotes, empty when not connected or not readable.
     */
    public String getWifiSsid() {
        WifiInfo info = getConnectedWifi();
        // UNKNOWN_SSID is what the platform returns when the SSID cannot be read.
        if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            return "";
        }
        // Quotes become spaces and then the ends are trimmed, so "\"Home\"" gives "Home"; a quote
        // inside the name becomes a space.
        return info.getSSID().replace('"', ' ').trim();
    }

    private WifiInfo getConnectedWifi() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null ConnectivityManager throws NullPointerException here, which the catch turns
            // into null.
            NetworkInfo nInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (nInfo != null && nInfo.isConnected()) {
                // Connection info is only read while Wi-Fi is connected; otherwise null follows.
                return getWifi().getConnectionInfo();
            }
        } catch (NullPointerException | SecurityException e) {
            // Wi-Fi information not available
        }
        return null;
    }

    public WifiState getWifiState() {
        WifiManager wm = getWifi();
        if (wm == null || !wm.isWifiEnabled()) {
            return WifiState.DISABLED;
        }
        // CONNECTED depends on a readable SSID, so a connected network whose SSID cannot be read
        // reports ENABLED.
        return getWifiSsid().isEmpty() ? WifiState.ENABLED : WifiState.CONNECTED;
    }

    @SuppressLint("MissingPermission")
    private CellInfo getRegisteredCell(int index) {
        TelephonyManager tm = getTelephony(index);
        try {
            // getAllCellInfo needs the location permission and may return null.
            List<CellInfo> cells = tm != null ? tm.getAllCellInfo() : null;
            if (cells != null) {
                for (CellInfo cell : cells) {
                    // The first registered cell in the list wins, even if more than one is
                    // registered.
                    if (cell.isRegistered()) {
                        return cell;
                    }
                }
            }
        } catch (SecurityException e) {
            AppLogger.info(TAG, "No location permission for cell info");
        }
        return null;
    }

    /**
     * Cell id of the registered cell, -1 when unknown.
     */
    public int getCellId(int index) {
        CellInfo cell = getRegisteredCell(index);
        // Only LTE, GSM and WCDMA identities are read; other cell types and no registered cell
        // give -1. An identity the modem does not report comes back as the platform's unavailable
        // value, not -1.
        if (cell instanceof CellInfoLte) return ((CellInfoLte) cell).getCellIdentity().getCi();
        if (cell instanceof CellInfoGsm) return ((CellInfoGsm) cell).getCellIdentity().getCid();
        if (cell instanceof CellInfoWcdma) return ((CellInfoWcdma) cell).getCellIdentity().getCid();
        return -1;
    }

    /**
     * Location (or tracking) area code of the registered cell, -1 when unknown.
     */
    public int getLocationAreaCode(int index) {
        CellInfo cell = getRegisteredCell(index);
        if (cell instanceof CellInfoLte) {
            CellIdentityLte id = ((CellInfoLte) cell).getCellIdentity();
            // LTE has no LAC, so its tracking area code is returned instead.
            return id.getTac();
        }
        if (cell instanceof CellInfoGsm) {
            CellIdentityGsm id = ((CellInfoGsm) cell).getCellIdentity();
            return id.getLac();
        }
        if (cell instanceof CellInfoWcdma) {
            CellIdentityWcdma id = ((CellInfoWcdma) cell).getCellIdentity();
            return id.getLac();
        }
        return -1;
    }

    /**
     * Airplane mode wins over the carrier; no operator name reads as OFF.
     */
    public CellState getCellState(int index) {
        // Checked first, so airplane mode hides any carrier or data state.
        if (isAirplaneModeOn()) {
            return CellState.AIRPLANE;
        }
        TelephonyManager tm = getTelephony(index);
        if (tm == null || getOperatorName(index).isEmpty()) {
            return CellState.OFF;
        }
        // Only DATA_DISCONNECTED counts as no data; any other data state, such as connecting,
        // gives DATA or DATAROAMING. Example: data off while roaming gives ROAMING.
        if (tm.getDataState() == TelephonyManager.DATA_DISCONNECTED) {
            return tm.isNetworkRoaming() ? CellState.ROAMING : CellState.ON;
        }
        return tm.isNetworkRoaming() ? CellState.DATAROAMING : CellState.DATA;
    }

    /**
     * The index-th IPv4 address over the interfaces that are up and not loopback, or null.
     */
    public String getIpAddress(int index) {
        // Addresses are gathered across interfaces in interface order, so index counts addresses,
        // not interfaces: wlan0 with one IPv4 address and rmnet0 with one makes index 1 the rmnet0
        // address. IPv6 addresses are skipped.
        List<InetAddress> addresses = new ArrayList<>();
        for (NetworkInterface nif : getInterfaces()) {
            for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
                if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
                    addresses.add(addr);
                }
            }
        }
        return index >= 0 && index < addresses.size() ? addresses.get(index).getHostAddress() : null;
    }

    /**
     * Name of the index-th interface that is up and not loopback, or null.
     */
    public String getInterfaceName(int index) {
        List<NetworkInterface> list = getInterfaces();
        // Indexes interfaces, so an interface with zero or several IPv4 addresses makes this index
        // differ from getIpAddress's.
        return index >= 0 && index < list.size() ? list.get(index).getName() : null;
    }

    private List<NetworkInterface> getInterfaces() {
        List<NetworkInterface> result = new ArrayList<>();
        try {
            // A null enumeration means no interfaces at all and gives an empty list.
            List<NetworkInterface> all = NetworkInterface.getNetworkInterfaces() != null
                    ? Collections.list(NetworkInterface.getNetworkInterfaces()) : Collections.emptyList();
            for (NetworkInterface nif : all) {
                if (nif.isUp() && !nif.isLoopback()) {
                    result.add(nif);
                }
            }
        } catch (Exception e) {
            // Any exception, such as a SocketException, ends the scan but keeps the interfaces
            // added before it.
            AppLogger.info(TAG, "Unable to list network interfaces");
        }
        return result;
    }

    /**
     * "DISABLED", "ENABLED" or "CONNECTED" (an audio device connected over Bluetooth).
     */
    @SuppressLint("MissingPermission")
    public String getBluetoothConnectionState() {
        try {
            BluetoothManager bm = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = bm != null ? bm.getAdapter() : null;
            // A device without Bluetooth has no adapter and reads as DISABLED.
            if (adapter == null || !adapter.isEnabled()) {
                return "DISABLED";
            }
            // Only A2DP and headset connections count; a device connected over any other profile
            // leaves the state at "ENABLED".
            if (adapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED
                    || adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED) {
                return "CONNECTED";
            }
            return "ENABLED";
        } catch (SecurityException e) {
            // A missing Bluetooth permission reads as "DISABLED" even when the adapter is on.
            return "DISABLED";
        }
    }

    /**
     * Bluetooth audio outputs currently connected.
     */
    private List<AudioDeviceInfo> getAudioDevices() {
        List<AudioDeviceInfo> result = new ArrayList<>();
        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return result;
        }
        // Each output entry counts on its own, so the count is of outputs, not of physical
        // devices.
        for (AudioDeviceInfo device : am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            int type = device.getType();
            if (type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                result.add(device);
            }
        }
        return result;
    }

    public int getAudioDeviceCount() {
        return getAudioDevices().size();
    }

    public String getDeviceName(int index) {
        List<AudioDeviceInfo> devices = getAudioDevices();
        // getProductName returns a CharSequence, turned into a String here.
        return index >= 0 && index < devices.size() ? String.valueOf(devices.get(index).getProductName()) : "";
    }

    public String getDeviceAddress(int index) {
        List<AudioDeviceInfo> devices = getAudioDevices();
        // AudioDeviceInfo.getAddress exists from API 28; earlier, and for a bad index, the address
        // is empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && index >= 0 && index < devices.size()) {
            return devices.get(index).getAddress();
        }
        return "";
    }

    /**
     * Battery percent the device reports over Bluetooth, -1 when unknown. The level getter is
     * not public in the SDK, so it is called by name.
     */
    @SuppressLint("MissingPermission")
    public int getBluetoothBatteryLevel(String address) {
        try {
            BluetoothManager bm = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
            // A malformed address throws IllegalArgumentException and a null manager throws
            // NullPointerException; both end in the catch and give -1.
            BluetoothDevice device = bm.getAdapter().getRemoteDevice(address);
            Method method = BluetoothDevice.class.getMethod("getBatteryLevel");
            return (Integer) method.invoke(device);
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    protected void registerFilters(IntentFilter intentFilter, IntentFilter actionFilter) {
        // All five actions are added to intentFilter; actionFilter is not used by this broker.
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
    }

    @Override
    protected void onBrokerEvent(ContentFlags flags, Intent intent) {
        String action = intent.getAction();
        if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
            // Only the RSSI is stored; the other actions keep no value and just mark connection
            // state as changed, so callers read it again from the getters.
            mWifiRssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -200);
            flags.addFlags(ContentFlags.FLAG_SIGNAL);
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)
                || WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)
                || ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
                || Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
            flags.addFlags(ContentFlags.FLAG_CONNECTION);
        }
    }

    @Override
    protected void stopObserving() {
    }

    @Override
    protected void onEnabledChanged(boolean enabled) {
    }
}
