package org.lansaza.feature.icons

import androidx.annotation.Keep

/**
 * The icon names of one collection. Aliases map another name to an icon name; codes map an icon
 * name to its font character (local fonts only); categories map a category title to its icons.
 */
@Keep
data class IconCollection(
    val id: String,
    val title: String,
    val size: Int = 0,
    val icons: List<String> = emptyList(),
    val aliases: Map<String, String>? = null,
    val codes: Map<String, Int>? = null,
    val categories: Map<String, List<String>>? = null,
) {
    /**
     * Number of icon names listed, which may differ from the declared size.
     */
    fun count(): Int = icons.size
}
