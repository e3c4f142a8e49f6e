/*
 * Registers itself for the rotation vector sensor and turns each event into an OrientationData for
 * the current listener. start replaces any earlier listener, and stop unregisters. The rotation
 * matrix and angle arrays are reused on every event, so a reading costs one OrientationData.
 */
package sensors;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Turns the rotation vector sensor into orientation readings for one listener at a time.
 */
public class OrientationTracker implements SensorEventListener {
    private final SensorManager sensorManager;
    @Nullable
    private final Sensor sensor;
    private final float[] rotation = new float[9];
    private final float[] angles = new float[3];
    @Nullable
    private OrientationListener listener;

    /**
     * Package-private, so code outside this package gets a tracker from OrientationTrackerFactory.
     */
    OrientationTracker(@NonNull SensorManager sensorManager) {
        this.sensorManager = sensorManager;
        this.sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    /**
     * Without a rotation vector sensor nothing is reported.
     */
    public void start(@NonNull TrackingOptions options, @NonNull OrientationListener listener) {
        // Any earlier listener is unregistered first, so one tracker never reports to two
        // listeners.
        stop();
        this.listener = listener;
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, options.getSamplingPeriodUs());
        }
    }

    public void stop() {
        // With no listener there is no registration to remove, so a second stop() does nothing.
        if (listener != null) {
            sensorManager.unregisterListener(this);
            listener = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The listener is read once so that the null check and the call use the same one.
        OrientationListener l = listener;
        if (l == null) {
            return;
        }
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        SensorManager.getOrientation(rotation, angles);
        // Inclination from flat: the angle between the device's z axis and the world's up axis
        float inclination = (float) Math.toDegrees(Math.acos(Math.max(-1f, Math.min(1f, rotation[8]))));
        // getOrientation fills angles in radians, so each angle is converted to degrees here.
        l.onOrientationChanged(new OrientationData(
                (float) Math.toDegrees(angles[0]),
                (float) Math.toDegrees(angles[1]),
                (float) Math.toDegrees(angles[2]),
                inclination));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
