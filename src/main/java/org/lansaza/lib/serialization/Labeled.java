package org.lansaza.lib.serialization;

import android.content.Context;

import java.util.Locale;

/**
 * An option that has a label to show. The default, for enums, is the string resource
 * option_&lt;class&gt;_&lt;constant&gt; in lower case (as EnumOptions.getLocalizedLabel names it),
 * else the constant's name.
 */
public interface Labeled {

    default String label(Context context) {
        Enum<?> value = (Enum<?>) this;
        String key = "option_" + value.getClass().getSimpleName().toLowerCase(Locale.ROOT)
                + "_" + value.name().toLowerCase(Locale.ROOT);
        int resId = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return resId != 0 ? context.getString(resId) : value.name();
    }
}
