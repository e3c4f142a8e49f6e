package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

/**
 * The touch action you can apply to an object
 */
public enum TouchType implements Labeled {
    /**
     * Touch kinds an object can react to; each label is localized through EnumOptions.
     */
    SINGLE_TAP,
    DOUBLE_TAP,
    LONG_PRESS,
    SCROLL_END,
    TOUCH_DOWN,
    TOUCH_UP;

    /* (non-Javadoc)
     * @see org.lansaza.lib.serialization.Labeled#label(android.content.Context)
     */
    @Override
    public String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, this);
    }
}
