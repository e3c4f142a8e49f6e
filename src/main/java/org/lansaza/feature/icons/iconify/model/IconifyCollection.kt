/*
 * Holds one entry of the iconify collection listing and turns it into the IconCollection2 summary
 * the pickers show.
 */
package org.lansaza.feature.icons.iconify.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import org.lansaza.feature.icons.IconCollection2
import org.lansaza.feature.icons.IconCollectionSource

/**
 * One entry of the iconify "collections" answer.
 */
@Keep
data class IconifyCollection(
    val name: String? = null,
    val total: Int = 0,
    val license: License? = null,
    val samples: List<String>? = null,
    val category: String? = null,
    val tags: List<String>? = null,
) {
    /**
     * Gson reads the JSON field "title" into name.
     */
    @Keep
    data class License(
        @SerializedName("title") val name: String? = null,
        val spdx: String? = null,
    )

    /**
     * The prefix is the map key outside this object, so it is passed in and becomes both id and
     * name. A missing title falls back to it, so prefix mdi with no name gives title mdi, and
     * missing samples give an empty preview list.
     */
    fun toCollectionInfo(prefix: String): IconCollection2 =
        IconCollection2(
            id = prefix,
            name = prefix,
            title = name ?: prefix,
            count = total,
            previews = samples ?: emptyList(),
            category = category,
            source = IconCollectionSource.ICONIFY,
        )
}
