package org.lansaza.feature.icons

import androidx.annotation.Keep

/**
 * Summary of an icon collection as the pickers list it: id, names, size and a few sample icons.
 */
@Keep
data class IconCollection2(
    val id: String,
    val name: String,
    val title: String = name,
    val count: Int = 0,
    val previews: List<String> = emptyList(),
    val category: String? = null,
    val source: IconCollectionSource = IconCollectionSource.ICONIFY,
) {
    val sampleIconNames: List<String>
        get() = previews
}
