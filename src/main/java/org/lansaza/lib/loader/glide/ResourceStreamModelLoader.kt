/*
 * Routes String models that parse as ResourceRefs to a ResourceStreamFetcher and keys the cache on
 * the parsed reference's URI.
 */
package org.lansaza.lib.loader.glide

import android.content.Context
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import java.io.InputStream
import org.lansaza.lib.loader.data.ResourceRef

class ResourceStreamModelLoader(private val context: Context) :
    ModelLoader<String, InputStream> {

    class Factory(private val context: Context) : ModelLoaderFactory<String, InputStream> {

        override fun teardown() {}

        override fun build(unused: MultiModelLoaderFactory): ModelLoader<String, InputStream> {
            return ResourceStreamModelLoader(context)
        }
    }

    override fun buildLoadData(
        uri: String,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<InputStream>? {
        // Relies on handles having accepted the string, since Glide builds load data only for
        // models that a loader handles.
        val resourceUri = ResourceRef.parse(uri)
        return ModelLoader.LoadData(UriCacheKey(resourceUri.uri), ResourceStreamFetcher(context, resourceUri))
    }

    override fun handles(uri: String): Boolean {
        // Accepts every resource URI, including those with resourceId 0 that AppIconModelLoader
        // also takes, though that loader produces a Drawable instead of a stream.
        return ResourceRef.isResourceUri(uri)
    }
}
