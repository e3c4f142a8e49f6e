/*
 * Glide model loader that turns resource-stream URI strings into drawables. The work is done by an
 * AppIconFetcher, and a UriCacheKey on the parsed URI identifies the result.
 */
package org.lansaza.lib.loader.glide

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import org.lansaza.lib.loader.data.ResStreamUri

class ResStreamDrawableLoader(private val context: Context) : ModelLoader<String, Drawable> {

    override fun buildLoadData(uri: String, width: Int, height: Int,
                               options: Options): ModelLoader.LoadData<Drawable>? {
        val resUri = ResStreamUri.parse(uri)
        return ModelLoader.LoadData(UriCacheKey(resUri.uri), AppIconFetcher(context, resUri))
    }

    override fun handles(uri: String): Boolean {
        // Accepts only resource URIs whose parsed resId is 0. The string is parsed here and again
        // in buildLoadData.
        return ResStreamUri.isResUri(uri) && ResStreamUri.parse(uri).resId == 0
    }

    class ResStreamDrawableLoaderFactory(private val context: Context) : ModelLoaderFactory<String, Drawable> {
        override fun build(unused: MultiModelLoaderFactory): ModelLoader<String, Drawable> {
            return ResStreamDrawableLoader(context)
        }

        override fun teardown() {
        }

    }
}
