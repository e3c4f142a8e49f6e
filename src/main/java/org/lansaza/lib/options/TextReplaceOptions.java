/*
 * Lists the switches for text replacement, regular expression matching and case matching, each
 * with a localized label.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

public enum TextReplaceOptions implements Labeled {
    REGEXP,
    MATCH_CASE;

    /* (non-Javadoc)
     * @see org.lansaza.lib.serialization.Labeled#label(android.content.Context)
     */
    @Override
    public String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, this);
    }
}
