package org.lansaza.lib.options;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import org.lansaza.lib.ApiUtils;
import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

/**
 * Possible actions on volume controls
 */
public enum VolumeAction implements Labeled {
    RAISE,
    LOWER,
    MUTE,
    UNMUTE,
    TOGGLE_MUTE,
    SET;

    /**
     * Provides the android AudioManager direction related to this action
     *
     * @param initialVolume the current volume, used to emulate mute toggling on old devices
     * @return an int
     */
    public int getAndroidDirection(int initialVolume, int raiseFallback, int lowerFallback) {
        // ADJUST_UNMUTE and ADJUST_TOGGLE_MUTE exist only from API 23, so older devices get the
        // fallbacks below.
        switch (this) {
            case MUTE:
                if (ApiUtils.isApiLevelAtLeast(Build.VERSION_CODES.M)) {
                    return AudioManager.ADJUST_MUTE;
                } else {
                    // Below API 23 a mute becomes the caller's lower direction.
                    return lowerFallback;
                }
            case LOWER:
                return AudioManager.ADJUST_LOWER;
            case RAISE:
                return AudioManager.ADJUST_RAISE;
            case UNMUTE:
                if (ApiUtils.isApiLevelAtLeast(Build.VERSION_CODES.M)) {
                    return AudioManager.ADJUST_UNMUTE;
                } else {
                    // Below API 23 an unmute becomes the caller's raise direction.
                    return raiseFallback;
                }
            case TOGGLE_MUTE:
                if (ApiUtils.isApiLevelAtLeast(Build.VERSION_CODES.M)) {
                    return AudioManager.ADJUST_TOGGLE_MUTE;
                } else {
                    // Below API 23 a toggle leaves a non-zero volume unchanged and raises a zero
                    // volume through raiseFallback.
                    return (initialVolume != 0) ? AudioManager.ADJUST_SAME : raiseFallback;
                }
            case SET:
                // SET keeps the direction unchanged.
                return AudioManager.ADJUST_SAME;
            default:
                // Only reached by a constant added without a case here.
                throw new UnsupportedOperationException("Unknown direction for: " + this);
        }
    }

    /* (non-Javadoc)
     * @see org.lansaza.lib.serialization.Labeled#label(android.content.Context)
     */
    @Override
    public String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, this);
    }
}
