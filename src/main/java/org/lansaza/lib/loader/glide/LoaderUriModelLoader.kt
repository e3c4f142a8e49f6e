/*
 * Turns String models recognised as ArchiveUris into Glide loads: handles filters the strings,
 * then buildLoadData parses each one once and pairs a cache key with a LoaderUriDataFetcher.
 */
package org.lansaza.lib.loader.glide

import android.content.Context
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import java.io.InputStream
import org.lansaza.lib.loader.data.ArchiveUri

class LoaderUriModelLoader(context: Context) :
    ModelLoader<String, InputStream> {

    /**
     * Holds the application context rather than the one passed in, so the loader does not keep an
     * Activity alive.
     */
    private val context: Context = context.applicationContext

    class Factory(val context: Context) : ModelLoaderFactory<String, InputStream> {

        override fun teardown() {}

        override fun build(unused: MultiModelLoaderFactory): ModelLoader<String, InputStream> {
            return LoaderUriModelLoader(context)
        }
    }

    override fun buildLoadData(
        uri: String,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<InputStream>? {
        val loader = ArchiveUri.fromString(uri)
        // The key comes from the parsed ArchiveUri's uri, so it matches what the fetcher opens
        // rather than the raw string.
        val keyUri = loader.uri
        return ModelLoader.LoadData(
            UriCacheKey(keyUri),
            LoaderUriDataFetcher(context, loader)
        )
    }

    override fun handles(uri: String): Boolean {
        return ArchiveUri.isArchiveUri(uri)
    }
}
