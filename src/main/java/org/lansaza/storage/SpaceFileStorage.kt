/*
 * Gives a File for a storage request on the IO dispatcher, wrapping every outcome in Result. Space
 * Uris resolve through ResourceStorage to a file inside the space and fail unless it is a regular
 * file. Other Uris use a cache file named from the Uri's hash and last path segment, reused unless
 * skipCache is set and otherwise fetched from the request's stream provider unless skipFetch is
 * set.
 */
package org.lansaza.storage

import android.content.Context
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.lansaza.config.PresetSpace

/**
 * Files behind storage Uris, for readers that need a File (typefaces, JSON): a space's files are
 * used in place, anything else is copied once from its stream provider into the cache folder.
 */
class SpaceFileStorage private constructor(private val cacheDir: File) {

    suspend fun getFile(context: Context, request: DataSourceRequest): Result<File> = withContext(Dispatchers.IO) {
        val uri = request.uri
        if (StorageUris.SCHEME_SPACE == uri.scheme) {
            val space = PresetSpace.fromFolderName(uri.path.orEmpty().trimStart('/'))
            val path = uri.getQueryParameter(StorageUris.PATH_PARAM)
            val file = if (space != null && path != null) ResourceStorage.create(space).resolveFile(context, path) else null
            return@withContext if (file != null && file.isFile) Result.success(file)
            else Result.failure(FileNotFoundException(uri.toString()))
        }
        // The hex hash prefix keeps Uris with the same last segment in separate files.
        val cached = File(cacheDir, Integer.toHexString(uri.toString().hashCode()) + "_" + uri.lastPathSegment)
        if (cached.isFile && !request.skipCache) return@withContext Result.success(cached)
        if (request.skipFetch) return@withContext Result.failure(FileNotFoundException(uri.toString()))
        val provider = request.source.provider
            ?: return@withContext Result.failure(IOException("No provider for $uri"))
        // mapCatching turns any exception from copying or renaming into a failed Result.
        provider.openStream(context, uri).mapCatching { input ->
            cacheDir.mkdirs()
            // Copied into a .tmp file and then renamed, so a partly written copy is never taken as
            // the cached file.
            val tmp = File(cacheDir, cached.name + ".tmp")
            input.use { source -> tmp.outputStream().use { source.copyTo(it) } }
            if (!tmp.renameTo(cached)) throw IOException("Unable to store $uri")
            cached
        }
    }

    companion object {
        /**
         * Each call builds a new instance, and all instances use the same storage folder under the
         * app's cache dir.
         */
        @JvmStatic
        fun getInstance(context: Context) = SpaceFileStorage(File(context.applicationContext.cacheDir, "storage"))
    }
}
