/*
 * Feeds fused gyroscope angular velocity into the preview's render info while sensors are enabled.
 * The gravity, magnetic and gyroscope sensors all report into one fused sensor, which calls back
 * onAngularVelocitySensorChanged on this view. A gyro redraw is requested only when
 * setAngularVelocity returns true. Registration follows the enabled flag together with window
 * attachment and visibility, and disabling resets the velocity to zero.
 */
package org.lansaza.lib.editor.preview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.selrono.fusedgyroscopeexplorer.sensor.FusedGyroscopeSensor;
import com.selrono.fusedgyroscopeexplorer.sensor.GravitySensor;
import com.selrono.fusedgyroscopeexplorer.sensor.GyroscopeSensor;
import com.selrono.fusedgyroscopeexplorer.sensor.MagneticSensor;
import com.selrono.fusedgyroscopeexplorer.sensor.observer.FusedGyroscopeSensorObserver;

import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;

public class GyroPreviewView extends PreviewView implements FusedGyroscopeSensorObserver {

    private static final String logTag = KLog.makeLogTag(GyroPreviewView.class);

    private GravitySensor gravitySensor;

    private GyroscopeSensor gyroscopeSensor;

    private MagneticSensor magneticSensor;

    private FusedGyroscopeSensor fusedSensor;

    /**
     * This is the user's choice of sensor input; attachment and visibility register sensors only
     * while it is true.
     */
    private boolean sensorsEnabled = false;

    public GyroPreviewView(Context context) {
        super(context);
    }

    public GyroPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GyroPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onAngularVelocitySensorChanged(float[] angularVelocity, long timestampNs) {
        // The vector is passed in reverse index order (2, 1, 0), and the boolean that
        // setAngularVelocity returns decides whether a redraw is requested.
        if (getKContext().getRenderInfo().setAngularVelocity(angularVelocity[2], angularVelocity[1], angularVelocity[0])) {
            invalidate(KUpdateFlags.FLAG_UPDATE_GYRO);
        }
    }

    public void setSensorsEnabled(boolean enabled) {
        // A repeated call with the same value does nothing. After a real change the redraw is
        // forced even if the render info reported no change, so a disable shows the zeroed
        // velocity.
        if (enabled != this.sensorsEnabled) {
            KLog.i(logTag, "Setting sensors to: %s", enabled ? "enabled" : "disabled");
            this.sensorsEnabled = enabled;
            updateSensorRegistration();
            invalidate(KUpdateFlags.FLAG_UPDATE_GYRO);
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Becoming visible re-applies the enabled flag. Any other visibility drops the listeners
        // without touching the flag, so sensors resume when the view is shown again.
        if (visibility == VISIBLE) {
            updateSensorRegistration();
        } else {
            unregisterSensors();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateSensorRegistration();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterSensors();
    }

    private void updateSensorRegistration() {
        if (sensorsEnabled) {
            registerSensors();
        } else {
            unregisterSensors();
            // Disabling also resets the velocity to zero, so the preview does not keep the last
            // reading.
            getKContext().getRenderInfo().setAngularVelocity(0, 0, 0);
        }
    }

    private void registerSensors() {
        // All four sensors are created together on first use and then reused, so they are either
        // all null or all set.
        if (gravitySensor == null || magneticSensor == null
                || gyroscopeSensor == null || fusedSensor == null) {
            fusedSensor = new FusedGyroscopeSensor();
            gravitySensor = new GravitySensor(getContext());
            magneticSensor = new MagneticSensor(getContext());
            gyroscopeSensor = new GyroscopeSensor(getContext());
        }

        // Each raw sensor feeds the fused sensor, and the fused sensor feeds this view. This runs
        // on every attach or visible event while sensors are enabled.
        gravitySensor.register(fusedSensor, 160000, 160000);
        magneticSensor.register(fusedSensor, 160000, 160000);
        gyroscopeSensor.register(fusedSensor, 160000, 160000);
        fusedSensor.registerObserver(this);
    }

    private void unregisterSensors() {
        // Before the first registration nothing has been created, so this call does nothing.
        if (gravitySensor != null && magneticSensor != null
                && gyroscopeSensor != null && fusedSensor != null) {
            gravitySensor.unregister(fusedSensor);
            magneticSensor.unregister(fusedSensor);
            gyroscopeSensor.unregister(fusedSensor);
            fusedSensor.removeObserver(this);
        }
    }
}
