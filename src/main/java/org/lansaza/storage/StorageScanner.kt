/*
 * Scans storage for URIs by asking each file source in turn, through a suspend call that returns a
 * cold flow emitting one list per source on the IO dispatcher. The injected constructor uses a
 * single default source, while tests can pass their own list.
 */
package org.lansaza.storage

import android.content.Context
import android.net.Uri
import androidx.annotation.VisibleForTesting
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.storage.scanners.DefaultFileSource
import org.lansaza.storage.scanners.FileSource

class StorageScanner(private val fileSources: List<FileSource>) {
    @Inject constructor() : this(listOf(DefaultFileSource()))

    companion object {
        @JvmStatic
        @VisibleForTesting(otherwise = VisibleForTesting.NONE)
        fun createDefault() = StorageScanner()
    }

    suspend fun scan(
        context: Context,
        ext: String,
        filter: (String) -> Boolean
    ): Flow<List<Uri>> = withContext(Dispatchers.IO) {
        flow {
            fileSources.forEach { source ->
                try {
                    // A source that throws IOException is logged and skipped, so later sources
                    // still emit; any other exception ends the flow.
                    emit(source.scan(context, ext, filter))
                } catch (e: IOException) {
                    AppLogger.warnWithException(getTypeName(), "Unable to scan source: $source", e)
                }
            }
        }.flowOn(Dispatchers.IO)
    }
}
