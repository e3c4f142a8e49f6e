/*
 * Connects to Bluetooth GATT devices when the broker is enabled, and disconnects from them all
 * when it is disabled. onEnabledChanged is the only entry point and picks one path or the other.
 * Connecting asks BluetoothManager for devices that are already connected on the GATT profile and
 * keeps one BTGattClient per device address in a static map. Disconnecting tells every stored
 * client to disconnect and then empties that map.
 */
package org.lansaza.lib.brokers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.lansaza.lib.KLog;
import org.lansaza.lib.bt.BTGattClient;

/**
 * Broker which handles the disposition of Bluetooth GATT Client connections
 * It is not used to share data, nor intents, but control the UI connections to Bluetooth hw peripherals
 */
public class BTGattBroker extends BaseBroker {
    private static final String TAG = KLog.makeLogTag(BTGattBroker.class);

    /**
     * Static, so every broker instance shares one client per device address, and entries outlive
     * any single instance until they are disconnected.
     */
    private static final Map<String, BTGattClient> mClients = new ConcurrentHashMap<>();

    /**
     * Starts the BLE connection with the device
     */
    private void connectToGattServers() {
        KLog.info(TAG, "Connecting to GATT servers");
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            BluetoothManager btm = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
            if (btm != null) {
                List<BluetoothDevice> devices = btm.getConnectedDevices(BluetoothProfile.GATT);
                // The GATT profile list gates the loop and also gives the devices to connect.
                if (devices != null && devices.size() > 0) {
                    List<BluetoothDevice> gatt = btm.getConnectedDevices(BluetoothProfile.GATT);
                    for (BluetoothDevice device : gatt) {
                        if (device != null) {
                            // The check and the put run under one lock, so two concurrent callers
                            // cannot both create a client for the same address; ConcurrentHashMap
                            // alone does not make this pair atomic.
                            synchronized (mClients) {
                                if (!mClients.containsKey(device.getAddress())) {
                                    mClients.put(device.getAddress(), new BTGattClient(this, device));
                                }
                            }
                            // Only clients that report themselves disconnected get connectGatt,
                            // with autoConnect set to true and the client itself passed as the
                            // callback, so a repeated enable leaves live connections alone.
                            if (mClients.get(device.getAddress()).isDisconnected()) {
                                device.connectGatt(getContext(), true, mClients.get(device.getAddress()));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Disconnets all from the peripherals
     */
    private void disconnectFromGattServers() {
        // With no clients stored, nothing is logged or cleared.
        if (mClients.size() > 0) {
            KLog.info(TAG, "Disconnecting from GATT servers");
            for (BTGattClient client : mClients.values()) {
                client.disconnect();
            }
            synchronized (mClients) {
                // Clearing after the disconnects means the next enable builds fresh BTGattClient
                // objects instead of reusing closed ones.
                mClients.clear();
            }
        }
    }

    /**
     * Left empty: clients are released through onEnabledChanged(false) instead.
     */
    @Override
    protected void stopObserving() {

    }

    protected BTGattBroker(BrokerManager brokerManager) {
        super(brokerManager);
    }

    @Override
    protected void onEnabledChanged(boolean isVisible) {
        // true connects and false disconnects, whatever the parameter's name suggests.
        if (isVisible) {
            connectToGattServers();
        } else {
            disconnectFromGattServers();
        }
    }

}
