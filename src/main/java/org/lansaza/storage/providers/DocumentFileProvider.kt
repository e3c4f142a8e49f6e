/*
 * Resolves ext-scheme URIs against the storage folder held in AppSettings, then opens the matching
 * document through the content resolver.
 */
package org.lansaza.storage.providers

import android.content.Context
import android.net.Uri
import java.io.IOException
import java.io.InputStream
import org.lansaza.config.AppSettings
import org.lansaza.lib.extensions.findByPath

class DocumentFileProvider : StreamProvider() {

    override fun canHandle(uri: Uri): Boolean {
        return uri.scheme.equals("ext", ignoreCase = true)
    }

    override suspend fun openStream(context: Context, uri: Uri): Result<InputStream> {
        // Each break in the chain becomes the same failure result: no storage folder, no document
        // at the URI path, or a null stream.
        return AppSettings.get(context).getStorageFolder()
            ?.findByPath(uri.path)
            ?.let { context.contentResolver.openInputStream(it.uri) }
            ?.let { Result.success(it) }
            ?: Result.failure(IOException("DocumentFile not found: $uri"))
    }
}
