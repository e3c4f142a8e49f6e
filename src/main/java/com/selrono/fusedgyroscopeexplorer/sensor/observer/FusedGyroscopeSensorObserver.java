/*
 * Callback that receives the fused angular velocity vector with its nanosecond timestamp.
 */
package com.selrono.fusedgyroscopeexplorer.sensor.observer;

public interface FusedGyroscopeSensorObserver {

    void onAngularVelocitySensorChanged(float[] angularVelocity, long timestampNs);
}
