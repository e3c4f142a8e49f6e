/*
 * Handles GATT callbacks for one Bluetooth device. Once the device is connected, it starts service
 * discovery. Each successful characteristic read and each notification is decoded into a string
 * and stored in pendingValues under the characteristic's UUID string. Heart rate measurements
 * become a decimal reading, and other characteristics with data become space-separated hex bytes.
 * The gatt field is set only while connected and is closed and cleared on disconnect, so
 * disconnect() only asks the stack to drop the link and the callback finishes the cleanup.
 */
package org.lansaza.lib.bt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.lansaza.lib.KLog;
import org.lansaza.lib.brokers.BTGattBroker;

public class BTGattClient extends BluetoothGattCallback {
    private static final String TAG = KLog.makeLogTag(BTGattClient.class);
    private final String address;
    private final BTGattBroker broker;
    private final String deviceName;
    private BluetoothGatt gatt;
    /**
     * Starts at 0, the value of BluetoothProfile.STATE_DISCONNECTED, so isDisconnected is true
     * before any connection.
     */
    private int connectionState = 0;
    /**
     * Later values for the same UUID replace earlier ones.
     */
    private final Map<String, Object> pendingValues = new ConcurrentHashMap<>();

    public BTGattClient(BTGattBroker broker, BluetoothDevice dev) {
        this.broker = broker;
        this.address = dev.getAddress();
        this.deviceName = dev.getName();
    }

    public void disconnect() {
        // Reads the field once, so a disconnect callback that clears it cannot null it between the
        // check and the call.
        BluetoothGatt bluetoothGatt = this.gatt;
        if (bluetoothGatt != null) {
            try {
                bluetoothGatt.disconnect();
            } catch (Exception e) {
                KLog.e(TAG, "Unable to disconnect GATT", e);
            }
        }
    }

    public boolean isDisconnected() {
        return this.connectionState == BluetoothProfile.STATE_DISCONNECTED;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        processCharacteristic(characteristic);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Only GATT_SUCCESS is processed; failed reads leave the previous value.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            processCharacteristic(characteristic);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Only the connected and disconnected states are tracked; any other state leaves
        // connectionState unchanged.
        // Service discovery starts as soon as the connection is up.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            this.connectionState = BluetoothProfile.STATE_CONNECTED;
            this.gatt = gatt;
            this.gatt.discoverServices();
            KLog.d(TAG, "Connected to gatt server");
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            this.connectionState = BluetoothProfile.STATE_DISCONNECTED;
            this.gatt = null;
            // Closes through the callback's own handle, because the field has just been cleared.
            gatt.close();
            KLog.d(TAG, "Disconnected from GATT server");
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            KLog.v(TAG, "onServicesDiscovered received: success");
            return;
        }
        KLog.v(TAG, "onServicesDiscovered received: " + status);
    }

    private void putValue(String name, Object value) {
        synchronized (this.pendingValues) {
            this.pendingValues.put(name, value);
        }
    }

    private void processCharacteristic(BluetoothGattCharacteristic characteristic) {
        int format;
        if (BTGattAttributes.heartRateMeasurement.equals(characteristic.getUuid())) {
            // Bit 0 of the flags byte picks the width of the value at offset 1: flags 0x01
            // followed by bytes 0x48 0x00 reads as UINT16 72, and flags 0x00 followed by 0x48
            // reads as UINT8 72.
            if ((characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) & 1) != 0) {
                format = BluetoothGattCharacteristic.FORMAT_UINT16;
                KLog.i(TAG, "Heart rate format UINT16");
            } else {
                format = BluetoothGattCharacteristic.FORMAT_UINT8;
                KLog.i(TAG, "Heart rate format UINT8");
            }
            int heartRate = characteristic.getIntValue(format, 1);
            KLog.v(TAG, String.format("Received heart rate: %d", heartRate));
            putValue(characteristic.getUuid().toString(), String.valueOf(heartRate));
            return;
        }
        byte[] data = characteristic.getValue();
        // A null or empty value stores nothing and leaves any earlier entry in place.
        if (data != null && data.length > 0) {
            StringBuilder stringBuilder = new StringBuilder(data.length);
            int length = data.length;
            for (int i = 0; i < length; i++) {
                byte byteChar = data[i];
                // Each byte becomes two uppercase hex digits and a space, negative bytes included,
                // so {0x0A, 0xFF} gives "0A FF " with a trailing space.
                stringBuilder.append(String.format("%02X ", byteChar));
            }
            putValue(characteristic.getUuid().toString(), stringBuilder.toString());
        }
    }
}
