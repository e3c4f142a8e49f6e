/*
 * Describes an icon set by id, name and JSON Uri, from which the font Uri is derived.
 */
package org.lansaza.feature.icons.icomoon.model

import android.net.Uri
import androidx.annotation.Keep

@Keep
data class IcomoonMetadata(
    val id: String,
    val name: String,
    val fontExtension: String,
    val jsonUri: Uri
) {
    /**
     * Every ".json" in the encoded path becomes the font extension, so "/a.json" with "ttf" gives
     * "/a.ttf".
     */
    val fontUri: Uri
        get() = jsonUri.buildUpon().encodedPath(jsonUri.encodedPath?.replace(
            ".json",
            ".${fontExtension}")).build()
}
