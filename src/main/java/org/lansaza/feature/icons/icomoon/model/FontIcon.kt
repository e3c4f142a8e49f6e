/*
 * Holds one font glyph's code and its name lowercased in the default locale, orders icons by name,
 * and derives a capitalised display label.
 */
package org.lansaza.feature.icons.icomoon.model

import androidx.annotation.Keep
import java.util.Locale

@Keep
class FontIcon : Comparable<FontIcon> {
    var code = 0
        internal set

    var name: String? = null
        internal set(value) {
            // A null value is stored as an empty string, so name is null only until it is first
            // assigned.
            field = value?.lowercase(Locale.getDefault()) ?: ""
        }

    override fun compareTo(other: FontIcon): Int {
        return name?.compareTo(other.name ?: "") ?: 0
    }

    val label: String
        get() {
            val title = name?.lowercase(Locale.ROOT) ?: return ""
            return if (title.isNotEmpty())
                title.substring(0, 1).uppercase(Locale.ROOT) + title.substring(1)
            else title
        }
}
