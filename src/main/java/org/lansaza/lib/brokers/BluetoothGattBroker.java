/*
 * Keeps one GattClient per connected Bluetooth device and connects or disconnects them as the
 * broker is enabled or disabled. On enable, it reads the devices the system reports as connected
 * on the GATT profile. It creates a client for each new address and starts a GATT connection when
 * that client reports it should connect. On disable, it disconnects every client and empties the
 * shared map.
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

import org.lansaza.lib.Logger;

import ud.GattClient;

/**
 * Broker responsible of connection to Bluetooth Gatt Services.
 */
public class BluetoothGattBroker extends Broker {

    private static final String TAG = Logger.getLogTag(BluetoothGattBroker.class);

    /**
     * Static, so all broker instances share one client per device address, keyed by address
     * string.
     */
    private static final Map<String, GattClient> mClients = new ConcurrentHashMap<>();

    /**
     * Creates an instance of the a broker.
     *
     * @param manager Broker Manager instance.
     */
    public BluetoothGattBroker(BrokerManager manager) {
        super(manager);
    }

    /**
     * Will connect this broker to all active GATT servers.
     */
    private void connectToGattServers() {
        Logger.info(TAG, "Connecting to GATT servers");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A missing or disabled adapter makes the whole connect step a no-op, with no error
        // raised.
        if (adapter != null && adapter.isEnabled()) {
            BluetoothManager btManager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
            if (btManager != null) {
                // The GATT profile list decides whether to proceed and also supplies the devices
                // iterated.
                List<BluetoothDevice> devices = btManager.getConnectedDevices(BluetoothProfile.GATT);
                if (devices != null && devices.size() > 0) {
                    devices = btManager.getConnectedDevices(BluetoothProfile.GATT);
                    for (BluetoothDevice device : devices) {
                        if (device != null) {
                            // Locking makes the contains-then-put a single step, so two callers
                            // cannot create two clients for one address.
                            synchronized(mClients) {
                                if ( !mClients.containsKey(device.getAddress())) {
                                    mClients.put(device.getAddress(), new GattClient(this, device));
                                }
                            }
                            // The client decides whether a new connection is needed; a device
                            // already handled keeps its existing client.
                            if ( mClients.get(device.getAddress()).shouldConnect()) {
                                // autoConnect is true and the stored client acts as the callback,
                                // so GATT events for this device reach that client.
                                device.connectGatt(getContext(), true, mClients.get(device.getAddress()));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Will disconnect and shutdown this broker from all GATT servers
    */
    private void disconnectFromGattServers() {
        // With no clients, nothing is logged or done.
        if ( mClients.size() > 0 ) {
            Logger.info(TAG, "Disconnecting from GATT servers");
            for ( GattClient client : mClients.values() ) {
                client.disconnect();
            }
            // Clearing happens after every client is disconnected, so the next enable builds fresh
            // clients.
            synchronized(mClients) {
                mClients.clear();
            }
        }
    }

    @Override
    protected void onInitialize() {

    }

    @Override
    protected void onEnabledChanged(boolean isEnabled) {
        if ( isEnabled ) {
            connectToGattServers();
        } else {
            disconnectFromGattServers();
        }
    }
}
