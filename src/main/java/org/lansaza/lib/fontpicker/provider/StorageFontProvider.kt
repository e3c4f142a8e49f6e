/*
 * Turns font names into font files and Typeface objects using the shared SpaceFileStorage
 * instance. Each lookup parses the name as a storage URI, wraps it in a DataSourceRequest and asks
 * storage for the file on the IO dispatcher; loadTypeface builds on fetchFontFile and folds its
 * outcome into a single Result.
 */
package org.lansaza.lib.fontpicker.provider

import android.app.Application
import android.graphics.Typeface
import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.lansaza.storage.DataSourceRequest
import org.lansaza.storage.SpaceFileStorage
import org.lansaza.storage.StorageUris

class StorageFontProvider(val application: Application) : FontProvider {

    override suspend fun fetchFontFile(fontName: String): Result<File?> = withContext(Dispatchers.IO) {
        val storage = SpaceFileStorage.getInstance(application)
        val fontUri = DataSourceRequest.builder(StorageUris.parseUri(fontName)).build()
        storage.getFile(application, fontUri)
    }

    override suspend fun preload(fontName: String) {
        withContext(Dispatchers.IO) {
            val storage = SpaceFileStorage.getInstance(application)
            val fontUri = DataSourceRequest.builder(StorageUris.parseUri(fontName)).build()
            // Same lookup as fetchFontFile, but the returned value is dropped, so the caller gets
            // no success or failure signal.
            storage.getFile(application, fontUri)
        }
    }

    override suspend fun loadTypeface(fontName: String): Result<Typeface> = withContext(Dispatchers.IO) {
        fetchFontFile(fontName).fold(
            onSuccess = { file ->
                if (file != null) {
                    try {
                        // createFromFile throws when the file cannot be read as a font, and the
                        // catch turns that into a failed Result.
                        Result.success(Typeface.createFromFile(file))
                    } catch (e: Exception) {
                        Result.failure(e)
                    }
                } else {
                    // A successful lookup that yields no file is still reported as a failure.
                    Result.failure(FileNotFoundException("Unable to download font"))
                }
            },
            onFailure = { Result.failure(it) }
        )
    }
}
