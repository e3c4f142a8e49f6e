/*
 * Holds the rate passed to registerListener when tracking starts.
 */
package sensors;

import android.hardware.SensorManager;

/**
 * How often the orientation sensor is sampled.
 */
public class TrackingOptions {
    private final int samplingPeriodUs;

    public TrackingOptions(int samplingPeriodUs) {
        this.samplingPeriodUs = samplingPeriodUs;
    }

    public static TrackingOptions defaults() {
        // SENSOR_DELAY_GAME is one of SensorManager's named rates, which registerListener takes in
        // place of a period in microseconds.
        return new TrackingOptions(SensorManager.SENSOR_DELAY_GAME);
    }

    public int getSamplingPeriodUs() {
        return samplingPeriodUs;
    }
}
