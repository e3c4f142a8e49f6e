/*
 * Derives a file name for a URI from the provider's display name, then the last path segment, then
 * "unknown", appending the expected extension when the name lacks it.
 */
package org.lansaza.lib.extensions

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns

fun Uri.getDisplayName(context: Context, expectedExt: String? = null): String {
    var fileName: String? = null
    if (scheme == "content") {
        val cursor = context.contentResolver.query(this, null, null, null, null)
        cursor?.use { c ->
            if (c.moveToFirst()) {
                fileName = c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME))
            }
        }
    }
    if (fileName == null) {
        fileName = lastPathSegment ?: "unknown"
    }

    // With name "photo" and extension "jpg", the result is "photo.jpg".
    return if(expectedExt != null && !fileName.endsWith(expectedExt)) {
        "$fileName.$expectedExt"
    } else {
        fileName
    }
}
