/*
 * Supplies Glide with an input stream for an archive URI and reports success or failure through
 * Glide's callback. The stream it opens is kept so that Glide's later cleanup call can close it.
 */
package org.lansaza.lib.loader.glide

import android.content.Context
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import java.io.InputStream
import org.lansaza.lib.KLog
import org.lansaza.lib.loader.data.ArchiveUri

class PresetUriDataFetcher(
        private val context: Context,
        private val uri: ArchiveUri) : DataFetcher<InputStream> {

    /**
     * Stays null until open succeeds, so cleanup after a failed load closes nothing.
     */
    private var stream: InputStream? = null

    companion object {
        private val logTag = KLog.makeLogTag(PresetUriDataFetcher::class.java)
    }

    override fun getDataClass(): Class<InputStream> {
        return InputStream::class.java
    }

    /**
     * Close errors are swallowed because cleanup runs after the load has already finished.
     */
    override fun cleanup() {
        try {
            stream?.close()
        } catch (ignore: Exception) {
        }

    }

    override fun getDataSource(): DataSource {
        return DataSource.LOCAL
    }

    /**
     * The stream opens synchronously on Glide's worker thread, which is why cancel has nothing to
     * stop. Any exception is logged and passed to onLoadFailed.
     */
    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
        try {
            stream = uri.open(context)
            callback.onDataReady(stream)
        } catch (e: Exception) {
            KLog.error(logTag, "Unable to fetch $uri ${e.message}")
            callback.onLoadFailed(e)
        }
    }

    override fun cancel() {
    }
}
