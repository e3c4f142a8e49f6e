/*
 * Lists the music controls a user can pick: play/pause, next, previous, volume up or down, and
 * opening the app, each with a localized label.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

public enum MusicAction implements Labeled {
    PLAY_PAUSE,
    NEXT,
    PREVIOUS,
    VOLUME_UP,
    VOLUME_DOWN,
    OPEN_APP;

    @Override
    public String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, this);
    }

}
