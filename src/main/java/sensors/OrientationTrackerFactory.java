/*
 * Builds an OrientationTracker on the context's sensor service, the only way to get one from
 * outside this package.
 */
package sensors;

import android.content.Context;
import android.hardware.SensorManager;

import androidx.annotation.NonNull;

public final class OrientationTrackerFactory {

    private OrientationTrackerFactory() {
    }

    public static OrientationTracker create(@NonNull Context context) {
        return new OrientationTracker((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
    }
}
