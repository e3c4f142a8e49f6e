package org.lansaza.lib.serialization;

import android.content.Context;

import org.lansaza.lib.utils.EnumOptions;

/**
 * An option that has a label to show. The default, for enums, is the string resource
 * option_&lt;class&gt;_&lt;constant&gt; (see {@link EnumOptions#getLocalizedLabel}).
 */
public interface Labeled {

    default String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, (Enum<?>) this);
    }
}
