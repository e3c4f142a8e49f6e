/*
 * Configures Glide for the whole app: applyOptions sets debug-only request origin logging, default
 * request options and a disk cache that a private factory builds on demand with a fixed size cap.
 */
package org.lansaza.lib.glide

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.cache.DiskCache
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import org.lansaza.config.BuildEnv

@GlideModule
class DefaultAppGlideModule : AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.apply {
            // Request origin logging follows the build type.
            setLogRequestOrigins(BuildEnv.isDebug())
            setDefaultRequestOptions(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
            setDiskCache(GlideCacheFactory(context))
            setDefaultRequestOptions(RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
        }
    }

    /**
     * Places the disk cache in the app's internal cache directory under the folder image_cache.
     * Because 1024.toLong() makes the product a Long, 50 * 1024 * 1024 gives 52,428,800 bytes.
     */
    private class GlideCacheFactory(private val context: Context) : DiskCache.Factory {
        override fun build(): DiskCache? {
            return com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(
                context,
                "image_cache",
                50 * 1024 * 1024.toLong()
            ).build()
        }
    }
}
