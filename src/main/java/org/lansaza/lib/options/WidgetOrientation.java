package org.lansaza.lib.options;

import android.content.Context;
import android.content.res.Configuration;

import org.lansaza.lib.serialization.Labeled;

/**
 * The orientation widgets are drawn for; DEFAULT follows the device.
 */
public enum WidgetOrientation implements Labeled {
    DEFAULT,
    PORTRAIT,
    LANDSCAPE;

    /**
     * A Configuration.ORIENTATION_* value.
     */
    public int getOrientation(Context context) {
        switch (this) {
            case PORTRAIT: return Configuration.ORIENTATION_PORTRAIT;
            case LANDSCAPE: return Configuration.ORIENTATION_LANDSCAPE;
            default: return context.getResources().getConfiguration().orientation;
        }
    }
}
