/*
 * Glide fetcher that looks up the application icon for the package named in a ResourceRef through
 * PackageManager and delivers it directly as a Drawable, not as a stream.
 */
package org.lansaza.lib.loader.glide

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import org.lansaza.lib.loader.data.ResourceRef

/**
 * [DataFetcher] that loads the application icon of the package referenced by a [ResourceRef].
 */
class AppIconFetcher(
    private val context: Context,
    private val resourceUri: ResourceRef
) :
    DataFetcher<Drawable> {

    override fun getDataClass(): Class<Drawable> = Drawable::class.java

    override fun cleanup() = Unit

    override fun cancel() = Unit

    override fun getDataSource() = DataSource.LOCAL

    override fun loadData(
        priority: Priority,
        callback: DataFetcher.DataCallback<in Drawable>
    ) {
        // Any failure, such as a package that is not installed, goes to onLoadFailed; nothing is
        // held open, so cleanup and cancel have no work.
        try {
            val icon = context.packageManager.getApplicationIcon(resourceUri.packageName)
            callback.onDataReady(icon)
        } catch (e: Exception) {
            callback.onLoadFailed(e)
        }
    }


}
