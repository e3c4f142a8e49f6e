/*
 * One cached document: id, name, nullable MIME type, modified time, size, directory flag and URI.
 */
package org.lansaza.lib.extensions

import android.net.Uri

data class CachedDocumentEntry (
    val documentId: String,
    val name: String,
    val mimeType: String?,
    val lastModified: Long,
    val size: Long,
    val isDirectory : Boolean,
    val uri : Uri
)
