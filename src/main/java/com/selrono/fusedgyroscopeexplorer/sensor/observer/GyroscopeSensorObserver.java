/*
 * Callback that receives gyroscope sensor vectors together with their nanosecond timestamps.
 */
package com.selrono.fusedgyroscopeexplorer.sensor.observer;

public interface GyroscopeSensorObserver {

    void onGyroscopeSensorChanged(float[] vector, long timestampNs);
}
