/*
 * Lists five filter kinds. size holds the count of values, which is 5, and each constant gets its
 * display name through EnumHelper.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.utils.EnumHelper;
import org.lansaza.lib.utils.EnumLocalizer;

public enum Filter implements EnumLocalizer {
    NONE,
    COLOR,
    MASK,
    RECT,
    OVAL;

    public static final int size = values().length;

    @Override
    public String toLocalizedString(Context context) {
        return EnumHelper.getLocalizedName(context, this);
    }
}
