package org.lansaza.lib.options;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import org.lansaza.lib.serialization.Labeled;

/**
 * Feedback given on a touch, stored as settings_tapfeedback. VIBRATE is the default for an unset
 * or unknown value.
 */
public enum TapFeedback implements Labeled {
    VIBRATE;

    /**
     * Gives this feedback once (TouchEvent calls it on each touch action).
     */
    public void execute(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Devices without a vibrator give no feedback.
        if (vibrator != null && vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(20);
            }
        }
    }
}
