package org.lansaza.lib.options;

import android.content.Context;
import android.media.AudioManager;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

/**
 * Represents a volume stream in Android audio system
 */
public enum VolumeStream implements Labeled {
    MEDIA,
    RINGER,
    ALARM,
    ALL;

    /**
     * provides the main AudioManager stream type (used for ui)
     *
     * @return a stream type id
     */
    public int getMainStreamType() {
        // For ALL this is STREAM_MUSIC, the first entry.
        return getStreamTypes()[0];
    }

    /**
     * provides the AudioManager stream types to manage
     *
     * @return an int array
     */
    public int[] getStreamTypes() {
        // Builds a new array on every call, so a caller may change it without affecting other
        // calls.
        switch (this) {
            case MEDIA:
                return new int[]{
                        AudioManager.STREAM_MUSIC
                };
            case RINGER:
                return new int[]{
                        AudioManager.STREAM_RING
                };
            case ALARM:
                return new int[]{
                        AudioManager.STREAM_ALARM
                };
            case ALL:
                return new int[]{
                        AudioManager.STREAM_MUSIC,
                        AudioManager.STREAM_RING,
                        AudioManager.STREAM_ALARM
                };
        }
        // Only reached by a constant added without a case above.
        throw new UnsupportedOperationException("Invalid type stream: " + this);
    }

    /* (non-Javadoc)
     * @see org.lansaza.lib.serialization.Labeled#label(android.content.Context)
     */
    @Override
    public String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, this);
    }
}
