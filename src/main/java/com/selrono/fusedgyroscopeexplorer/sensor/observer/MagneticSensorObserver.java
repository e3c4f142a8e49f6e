/*
 * Callback that receives magnetic sensor vectors together with their nanosecond timestamps.
 */
package com.selrono.fusedgyroscopeexplorer.sensor.observer;

public interface MagneticSensorObserver {

    void onMagneticSensorChanged(float[] vector, long timestampNs);
}
