/*
 * Gives each loader list sort mode a display label, taken from string resources except for the two
 * alphabetical modes.
 */
package org.lansaza.lib.loader.options

import android.content.Context
import org.lansaza.lib.serialization.Labeled
import resources.R.string as StringResources

enum class LoaderListSortMode : Labeled {
    DEFAULT,
    RANDOM,
    AZ,
    ZA,
    NEW,
    ;

    override fun label(context: Context): String =
        when (this) {
            DEFAULT -> context.getString(StringResources.sort_default)
            RANDOM -> context.getString(StringResources.sort_random)
            // These two labels are literal text, so they are not localized.
            AZ -> "A-Z"
            ZA -> "Z-A"
            NEW -> context.getString(StringResources.sort_new)
        }
}
