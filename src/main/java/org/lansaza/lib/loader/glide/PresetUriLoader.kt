/*
 * Glide model loader that accepts string models and turns those recognised as archive URIs into
 * input streams. handles filters the models, and buildLoadData parses the string and pairs a cache
 * key with a PresetUriDataFetcher. The factory is how Glide obtains an instance.
 */
package org.lansaza.lib.loader.glide

import android.content.Context
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import java.io.InputStream
import org.lansaza.lib.loader.data.ArchiveUri

internal class PresetUriLoader(context: Context) : ModelLoader<String, InputStream> {

    /**
     * Keeps the application context, not the one passed in, so that a loader Glide keeps does not
     * hold on to an Activity.
     */
    private val context: Context = context.applicationContext

    override fun buildLoadData(uri: String, width: Int, height: Int,
                               options: Options): ModelLoader.LoadData<InputStream>? {
        val archiveUri = ArchiveUri.parse(uri)
        // The cache key comes from the parsed URI, so strings that parse to the same uri share
        // cached results.
        return ModelLoader.LoadData(UriCacheKey(archiveUri.uri), PresetUriDataFetcher(context, archiveUri))
    }


    override fun handles(uri: String): Boolean {
        return ArchiveUri.isArchiveUri(uri)
    }

    class PresetUriLoaderFactory(val context: Context) : ModelLoaderFactory<String, InputStream> {
        override fun build(unused: MultiModelLoaderFactory): ModelLoader<String, InputStream> {
            return PresetUriLoader(context)
        }

        override fun teardown() {
        }

    }
}
