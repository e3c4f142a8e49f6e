/*
 * Opens plain files for file-scheme URIs, reading the URI path directly from the local filesystem.
 */
package org.lansaza.storage.providers

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import java.io.File
import java.io.IOException
import java.io.InputStream

class LocalFileProvider : StreamProvider() {

    override fun canHandle(uri: Uri): Boolean {
        return uri.scheme.equals(ContentResolver.SCHEME_FILE, ignoreCase = true)
    }

    override suspend fun openStream(context: Context, uri: Uri): Result<InputStream> {
        return uri.path
            ?.let { File(it) }
            ?.takeIf { it.exists() }
            ?.let { Result.success(it.inputStream()) }
            ?: Result.failure(IOException("File not found: $uri"))
    }
}
