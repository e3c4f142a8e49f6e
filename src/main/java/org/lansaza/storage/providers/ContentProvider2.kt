/*
 * Serves content-scheme URIs by passing them to the app's content resolver and wrapping the opened
 * stream in a success result.
 */
package org.lansaza.storage.providers

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import java.io.IOException
import java.io.InputStream

class ContentProvider2 : StreamProvider() {

    override fun canHandle(uri: Uri): Boolean {
        return uri.scheme.equals(ContentResolver.SCHEME_CONTENT, ignoreCase = true)
    }

    override suspend fun openStream(context: Context, uri: Uri): Result<InputStream> {
        // A null stream becomes a failure result. Exceptions thrown by openInputStream are not
        // caught here and reach the caller.
        return context.contentResolver.openInputStream(uri)
            ?.let { Result.success(it) }
            ?: Result.failure(IOException("File not found: $uri"))
    }
}
