/*
 * Opens a resource-stream URI as an input stream for Glide. The stream is kept in a field so that
 * cleanup can close it after Glide has consumed it.
 */
package org.lansaza.lib.loader.glide

import android.content.Context
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import java.io.InputStream
import org.lansaza.lib.loader.data.ResStreamUri

class ResStreamStreamFetcher(
        private val context: Context,
        private val resUri: ResStreamUri) : DataFetcher<InputStream> {

    /**
     * Null until open succeeds, so cleanup is a no-op after a failed or never-run load.
     */
    private var stream: InputStream? = null

    override fun getDataClass(): Class<InputStream> {
        return InputStream::class.java
    }

    override fun cleanup() {
        stream?.run {
            try {
                close()
            } catch (ignore: Exception) {
            }

        }
    }

    override fun getDataSource(): DataSource {
        return DataSource.LOCAL
    }

    /**
     * Opening happens synchronously inside loadData. A failure goes straight to onLoadFailed
     * without being logged.
     */
    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
        try {
            stream = resUri.open(context)
            callback.onDataReady(stream)
        } catch (e: Exception) {
            callback.onLoadFailed(e)
        }

    }

    override fun cancel() {
    }
}
