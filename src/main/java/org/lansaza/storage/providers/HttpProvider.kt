/*
 * Downloads http and https URIs with a lazily built OkHttp client. Each in-flight Call is kept in
 * a map keyed by the URI string, so cancelDownload can abort it. openStream registers the call,
 * suspends on awaitResponse, and then removes the entry.
 */
package org.lansaza.storage.providers

import android.content.Context
import android.net.Uri
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import org.lansaza.storage.extensions.awaitResponse

class HttpProvider : StreamProvider() {
    private val mutex = Mutex()
    private val activeCalls = ConcurrentHashMap<String, Call>()
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .build()
    }

    override suspend fun cancelDownload(context: Context, uri: Uri) {
        return withContext(Dispatchers.IO) {
            // Only the map removal runs under the mutex. A link with no registered call does
            // nothing.
            mutex.withLock { activeCalls.remove(uri.toString()) }?.let {
                try {
                    it.cancel()
                } catch (e: Exception) {
                    // Ignore
                }
            }
        }
    }

    override fun canHandle(uri: Uri): Boolean {
        // startsWith matches both http and https. A null scheme gives false.
        return uri.scheme?.startsWith("http", ignoreCase = true) == true
    }

    override suspend fun openStream(context: Context, uri: Uri): Result<InputStream> {
        val link = uri.toString()
        val call: Call = activeCalls[link] ?: run {
            val request = Request.Builder()
                .url(link)
                .build()
            client.newCall(request).also {
                mutex.withLock { activeCalls[link] = it }
            }
        }
        val response = try {
            // An exception removes only this exact Call from the map, then is rethrown rather than
            // wrapped in a Result.
            call.awaitResponse()
        } catch (e: Exception) {
            activeCalls.remove(link, call)
            throw e
        }
        // The call is removed from activeCalls once it completes, so a later openStream for the
        // same link starts a new Call.
        return if (response.isSuccessful) {
            mutex.withLock { activeCalls.remove(link) }
            // The caller owns the body stream and must close it.
            Result.success(response.body!!.byteStream())
        } else {
            // A non-2xx response, for example a 404, is closed here and reported with its status
            // code.
            mutex.withLock { activeCalls.remove(link, call) }
            response.close()
            Result.failure(IOException("Download failed '$uri' => ${response.code}"))
        }
    }
}
