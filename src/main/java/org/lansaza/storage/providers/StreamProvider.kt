package org.lansaza.storage.providers

import android.content.Context
import android.net.Uri
import java.io.InputStream

/**
 * Opens the stream behind one kind of Uri (file, assets, archive, content, http...). Callers ask
 * [canHandle] first, then [openStream]; the caller closes the stream.
 */
abstract class StreamProvider {

    abstract fun canHandle(uri: Uri): Boolean

    abstract suspend fun openStream(context: Context, uri: Uri): Result<InputStream>

    /**
     * Stops a pending download of [uri]; only providers that download have one to stop.
     */
    open suspend fun cancelDownload(context: Context, uri: Uri) {
    }
}
