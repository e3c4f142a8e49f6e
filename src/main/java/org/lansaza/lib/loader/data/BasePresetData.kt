/*
 * Loads a preset's metadata in the background and hands it to the subclass. startLoad runs one IO
 * coroutine at a time: it takes the metadata string from LoaderMetadataCache under uri, or else
 * from the subclass's readMetadata. A non-empty result then goes to applyMetadata and onLoaded on
 * the main dispatcher. Subclasses supply uri, readMetadata and applyMetadata. The variant config
 * is resolved lazily from uri, with the build environment's variant as the fallback.
 */
package org.lansaza.lib.loader.data

import android.content.Context
import androidx.annotation.WorkerThread
import androidx.annotation.MainThread
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.lansaza.config.BuildEnv
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.loader.caching.LoaderMetadataCache

abstract class BasePresetData(private val pack: ContentPack) : BaseItem(),
        VariantConfigProvider {

    /**
     * Lazy so that uri, which subclasses implement, is not called while the base class is
     * still being constructed.
     */
    private val configLazy = lazy { resolveVariant(this) }

    private var loadJob: Job? = null
    var onLoaded: ((BasePresetData) -> Unit)? = null

    /**
     * Bit 1 is set only when the user is not pro and the pack requires pro; for example
     * isUserPro=false with packRequiresPro=true gives 1, and every other combination gives 0.
     */
    override val flags: Int
        get() {
            var result = 0
            if (!getPack().license.isUserPro) {
                if (getPack().license.packRequiresPro)
                    result = result or 1
            }
            return result
        }

    open fun getPack(): ContentPack {
        return pack
    }

    /*
     * Start loading item information
     */
    @MainThread
    @Synchronized
    fun startLoad(context: Context) {
        val job = loadJob
        // A new job starts only when none exists or the last one is no longer active, so repeated
        // calls during a load share one read; @Synchronized keeps loadJob consistent between
        // callers.
        if (job == null || !job.isActive) {
            loadJob = GlobalScope.launch(Dispatchers.IO) {
                try {
                    val appContext = context.applicationContext
                    val cache = LoaderMetadataCache.getInstance(appContext)
                    // The cache is keyed by uri. On a miss, metadata is read and stored, but
                    // a null result is never stored.
                    val metadata = cache.readValue(uri)
                        ?: readMetadata(appContext)?.also { value ->
                            cache.writeValue(uri, value)
                        }

                    // Null or empty metadata is neither applied nor reported through onLoaded; an
                    // empty non-null string still lands in the cache and is returned by later
                    // loads.
                    launch(Dispatchers.Main) {
                        if (metadata != null && metadata.isNotEmpty()){
                            applyMetadata(metadata)
                            onLoaded?.invoke(this@BasePresetData)
                        }
                    }
                } catch (e: java.lang.Exception) {
                    // Exceptions thrown by the cache or readMetadata, IOException included, end
                    // here with a warning, and onLoaded is not called.
                    AppLogger.warnWithException(getTypeName(), "Unable to load preset meta data", e)
                }
            }
        }
    }

    @WorkerThread
    @Throws(IOException::class)
    protected abstract fun readMetadata(context: Context): String?

    protected abstract fun applyMetadata(value: String)

    override fun getVariantConfig(): PresetVariant {
        return configLazy.value
    }

    /**
     * A variant carried in the uri takes precedence over the build environment's; through
     * configLazy this runs at most once per instance.
     */
    private fun resolveVariant(e: BasePresetData): PresetVariant {
        return ArchiveUri.fromUri(e.uri).variant ?: BuildEnv.getInstance().getVariant()

    }


    /**
     * Predicate over a preset's uri string.
     */
    interface PresetFilter {
        fun accepts(uri: String): Boolean
    }
}
