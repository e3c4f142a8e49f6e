/*
 * Maps String models to app-icon Drawables: the factory builds the loader, handles picks the
 * accepted strings, and buildLoadData pairs a cache key from the parsed URI with an
 * AppIconFetcher.
 */
package org.lansaza.lib.loader.glide

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import org.lansaza.lib.loader.data.ResourceRef

class AppIconModelLoader(private val context: Context) :
    ModelLoader<String, Drawable> {

    class Factory(private val context: Context) : ModelLoaderFactory<String, Drawable> {

        override fun teardown() {}

        override fun build(unused: MultiModelLoaderFactory): ModelLoader<String, Drawable> {
            return AppIconModelLoader(context)
        }
    }

    override fun buildLoadData(
        uri: String,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<Drawable>? {
        val resourceUri = ResourceRef.parse(uri)
        return ModelLoader.LoadData(UriCacheKey(resourceUri.uri), AppIconFetcher(context, resourceUri))
    }

    override fun handles(uri: String): Boolean {
        // Accepts only resource URIs whose parsed resourceId is 0, so a reference with a nonzero
        // id is not handled here; the string is parsed again in buildLoadData.
        return ResourceRef.isResourceUri(uri) && ResourceRef.parse(uri).resourceId == 0
    }
}
