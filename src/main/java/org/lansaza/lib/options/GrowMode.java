/*
 * Growth modes, progressive or current, each labeled through EnumOptions.getLocalizedLabel.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

public enum GrowMode implements Labeled {
    PROGRESSIVE, CURRENT;

    @Override
    public String label(Context ctx) {
        return EnumOptions.getLocalizedLabel(ctx, this);
    }
}
