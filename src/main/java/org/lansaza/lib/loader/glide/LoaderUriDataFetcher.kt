/*
 * Glide fetcher that opens an InputStream for an ArchiveUri and keeps it in a field, so that
 * Glide's later cleanup call can close it after decoding.
 */
package org.lansaza.lib.loader.glide

import android.content.Context
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import java.io.InputStream
import org.lansaza.lib.AppLogger
import org.lansaza.lib.Logger
import org.lansaza.lib.loader.data.ArchiveUri

/**
 * [DataFetcher] that opens an InputStream from an [ArchiveUri].
 */
class LoaderUriDataFetcher(
    private val context: Context,
    private val uri: ArchiveUri
) :
    DataFetcher<InputStream> {

    private var stream: InputStream? = null

    override fun getDataClass(): Class<InputStream> = InputStream::class.java

    /**
     * A null stream, left by a failed open, is skipped, and close errors are swallowed so cleanup
     * never throws back into Glide.
     */
    override fun cleanup() {
        try {
            stream?.close()
        } catch (ignore: Exception) {
        }
    }

    override fun cancel() = Unit

    override fun getDataSource(): DataSource = DataSource.LOCAL

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
        try {
            stream = uri.openStream(context)
            callback.onDataReady(stream)
        } catch (e: Exception) {
            AppLogger.warn(TAG, "Unable to fetch $uri ${e.message}")
            callback.onLoadFailed(e)
        }
    }

    companion object {
        private val TAG = Logger.logTag(LoaderUriDataFetcher::class.java)
    }


}
