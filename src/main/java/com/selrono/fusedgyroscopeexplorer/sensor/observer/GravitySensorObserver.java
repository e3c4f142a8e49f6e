/*
 * Callback that receives gravity sensor vectors together with their nanosecond timestamps.
 */
package com.selrono.fusedgyroscopeexplorer.sensor.observer;

public interface GravitySensorObserver {

    void onGravitySensorChanged(float[] vector, long timestampNs);
}
