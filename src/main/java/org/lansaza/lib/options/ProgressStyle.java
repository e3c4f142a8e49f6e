/*
 * Chooses between a linear and a circular progress indicator.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

public enum ProgressStyle implements Labeled {
    LINEAR,
    CIRCLE;

    /**
     * Only CIRCLE has a static size.
     */
    public boolean hasStaticSize() {
        return this == CIRCLE;
    }

    @Override
    public String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, this);
    }

}
