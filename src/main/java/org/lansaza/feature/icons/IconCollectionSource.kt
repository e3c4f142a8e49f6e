/*
 * Lists the three places an icon collection can come from and gives each a label; Iconify's label
 * is fixed text, while the other two come from string resources.
 */
package org.lansaza.feature.icons

import android.content.Context
import androidx.annotation.Keep
import org.lansaza.lib.serialization.Labeled
import resources.R

@Keep
enum class IconCollectionSource : Labeled {
    ICONIFY,
    STORAGE,
    PRESET,
    ;

    override fun label(context: Context): String =
        when (this) {
            ICONIFY -> "Iconify"
            STORAGE -> context.getString(R.string.font_filter_source_local)
            PRESET -> context.getString(R.string.font_filter_source_preset)
        }
}
