/*
 * Two playback choices, LOOP and STOP, each labelled through the shared localized-label lookup.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

public enum MovieMode implements Labeled {
    LOOP,
    STOP;

    @Override
    public String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, this);
    }
}
