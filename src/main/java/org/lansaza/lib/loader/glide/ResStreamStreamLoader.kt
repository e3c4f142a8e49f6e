/*
 * Glide model loader that serves any resource-stream URI string as an input stream. The parsed URI
 * supplies both the cache key and the ResStreamStreamFetcher that opens it, and the factory gives
 * Glide new instances.
 */
package org.lansaza.lib.loader.glide

import android.content.Context
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import java.io.InputStream
import org.lansaza.lib.loader.data.ResStreamUri

class ResStreamStreamLoader(private val context: Context) : ModelLoader<String, InputStream> {

    override fun buildLoadData(uri: String, width: Int, height: Int,
                               options: Options): ModelLoader.LoadData<InputStream>? {
        val resUri = ResStreamUri.parse(uri)
        return ModelLoader.LoadData(UriCacheKey(resUri.uri), ResStreamStreamFetcher(context, resUri))
    }

    /**
     * Unlike the drawable loader, this one ignores resId, so URIs with resId 0 pass here too.
     */
    override fun handles(uri: String): Boolean {
        return ResStreamUri.isResUri(uri)
    }

    class ResStreamStreamLoaderFactory(private val context: Context) : ModelLoaderFactory<String, InputStream> {
        override fun build(unused: MultiModelLoaderFactory): ModelLoader<String, InputStream> {
            return ResStreamStreamLoader(context)
        }

        override fun teardown() {
        }

    }
}
