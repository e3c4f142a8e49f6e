/*
 * Flips the Bluetooth and Wi-Fi radios to the opposite of their current state through the platform
 * adapter and manager, keeping no state between calls.
 */
package org.lansaza.lib.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;

public class ConnectivityToggle {

    private ConnectivityToggle() {

    }

    public static void toggleBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no default adapter, so the toggle does nothing.
        if (bluetoothAdapter == null) {
            return;
        }
        if (bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.disable();
        } else {
            bluetoothAdapter.enable();
        }
    }

    public static void toggleWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean wifiEnabled = wifiManager.isWifiEnabled();
        wifiManager.setWifiEnabled(!wifiEnabled);
    }
}
