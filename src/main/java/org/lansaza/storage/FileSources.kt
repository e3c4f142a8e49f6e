package org.lansaza.storage

import android.content.Context
import androidx.annotation.VisibleForTesting
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import org.lansaza.storage.scanners.DefaultFileSource
import org.lansaza.storage.scanners.FileSource
import java.io.IOException

class FileSources(
    private val fileSources: List<FileSource> = listOf(DefaultFileSource())
) {
    /**
     * With no sources, the flow completes without emitting.
     */
    suspend fun scan(context: Context, path: String, filter: (String) -> Boolean): Flow<List<AppMetadata>> =
        withContext(Dispatchers.IO) {
            flow {
                // Sources are scanned in list order, and each emits one list. An IOException from
                // one source is logged and skipped so the remaining sources still run. Other
                // exceptions propagate to the collector.
                fileSources.forEach { source ->
                    try {
                        val resources = source.scan(context, path, filter)
                        emit(resources)
                    } catch (e: IOException) {
                        Logger.w(logTag, "Unable to scan source: $source", e)
                    }
                }
            }.flowOn(Dispatchers.IO)
        }

    companion object {
        @JvmStatic
        @VisibleForTesting(otherwise = VisibleForTesting.NONE)
        fun create(): FileSources = FileSources()
    }
}
