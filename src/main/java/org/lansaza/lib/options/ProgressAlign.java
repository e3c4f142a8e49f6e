/*
 * Three alignment choices for a progress indicator, center, bottom or top, each with a localized
 * label.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

public enum ProgressAlign implements Labeled {
    CENTER,
    BOTTOM,
    TOP;

    @Override
    public String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, this);
    }

}
