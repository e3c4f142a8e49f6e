package org.lansaza.lib.fontpicker.provider

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.lansaza.storage.DataSourceRequest
import org.lansaza.storage.SpaceFileStorage

/**
 * Fetches a font variant's file (a web URL from the fonts list, or a content/file uri picked on the
 * device, or a storage Uri of the font sources) into the cache "fonts" folder; the caller copies it where it belongs.
 */
class FontDownloader(private val context: Context) {

    private val cacheDir: File
        get() = File(context.cacheDir, "fonts").apply { mkdirs() }

    suspend fun download(location: String): Result<File> =
        withContext(Dispatchers.IO) {
            runCatching {
                val uri = Uri.parse(location)
                val target = File(cacheDir, "download_" + location.hashCode().toUInt().toString(16))
                when (uri.scheme?.lowercase()) {
                    "http", "https" -> {
                        client.newCall(Request.Builder().url(location).build()).execute().use { response ->
                            if (!response.isSuccessful) throw IOException("Unable to download $location: ${response.code}")
                            response.body!!.byteStream().copyInto(target)
                        }
                    }
                    "content", "file", "android.resource" -> {
                        val input = context.contentResolver.openInputStream(uri)
                            ?: throw IOException("Unable to open $location")
                        input.copyInto(target)
                    }
                    // The font sources' storage Uris (assets, archive, space ...)
                    else -> SpaceFileStorage.getInstance(context)
                        .getFile(context, DataSourceRequest.builder(uri).build()).getOrThrow()
                        .inputStream().copyInto(target)
                }
                target
            }
        }

    private fun InputStream.copyInto(file: File) = use { input -> file.outputStream().use { input.copyTo(it) } }

    companion object {
        private val client by lazy { OkHttpClient() }
    }
}
