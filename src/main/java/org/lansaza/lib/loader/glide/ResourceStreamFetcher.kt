/*
 * Glide fetcher that opens an InputStream for a ResourceRef and keeps it in a field until Glide
 * calls cleanup after decoding.
 */
package org.lansaza.lib.loader.glide

import android.content.Context
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import java.io.InputStream
import org.lansaza.lib.loader.data.ResourceRef

/**
 * [DataFetcher] that opens an InputStream from a [ResourceRef].
 */
class ResourceStreamFetcher(
    private val context: Context,
    private val resourceUri: ResourceRef
) :
    DataFetcher<InputStream> {

    private var stream: InputStream? = null

    override fun getDataClass(): Class<InputStream> = InputStream::class.java

    /**
     * A null stream, left when opening failed, is skipped, and close errors are swallowed so
     * cleanup never throws.
     */
    override fun cleanup() {
        if (stream != null) {
            try {
                stream!!.close()
            } catch (ignore: Exception) {
            }
        }
    }

    override fun cancel() = Unit

    override fun getDataSource() = DataSource.LOCAL

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
        // Open errors go to onLoadFailed without logging; cancel does nothing, so an open already
        // under way is not interrupted.
        try {
            stream = resourceUri.openStream(context)
            callback.onDataReady(stream)
        } catch (e: Exception) {
            callback.onLoadFailed(e)
        }
    }


}
