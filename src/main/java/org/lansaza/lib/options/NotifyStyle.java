package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

/**
 * How a notification preset is shown: FULL_NORMAL draws it as the notification's full content.
 */
public enum NotifyStyle implements Labeled {
    FULL_NORMAL;

    @Override
    public String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, this);
    }
}
