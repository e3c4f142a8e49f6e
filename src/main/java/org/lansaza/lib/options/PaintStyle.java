/*
 * Offers fill or stroke as a paint style choice with a localized label.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

public enum PaintStyle implements Labeled {
    FILL,
    STROKE;

    @Override
    public String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, this);
    }

}
