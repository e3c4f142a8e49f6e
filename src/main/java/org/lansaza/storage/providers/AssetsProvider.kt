/*
 * Opens a file bundled in the app's assets for assets-scheme URIs, matching the scheme
 * case-insensitively.
 */
package org.lansaza.storage.providers

import android.content.Context
import android.net.Uri
import java.io.IOException
import java.io.InputStream

class AssetsProvider : StreamProvider() {

    override fun canHandle(uri: Uri): Boolean {
        return uri.scheme.equals("assets", ignoreCase = true)
    }

    override suspend fun openStream(context: Context, uri: Uri): Result<InputStream> {
        return uri.path
            ?.trimStart('/')
            ?.let { context.assets.open(it) }
            ?.let { Result.success(it) }
            ?: Result.failure(IOException("Asset not found: $uri"))
    }
}
