/*
 * Four animation direction choices, each labeled through EnumOptions.getLocalizedLabel.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

public enum AnimationMode implements Labeled {
    NORMAL, INVERTED, FORWARD, BACKWARD;

    @Override
    public String label(Context ctx) {
        return EnumOptions.getLocalizedLabel(ctx, this);
    }
}
