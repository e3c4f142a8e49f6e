package org.lansaza.lib.content.source

import android.content.Context
import org.lansaza.config.PresetSpace
import org.lansaza.lib.KContext
import org.lansaza.lib.KFile
import org.lansaza.lib.caching.KFileCache
import org.lansaza.lib.extensions.appendIf
import java.io.File
import java.io.IOException

/**
 * A [ContentSource] that represents a [KFile]. Relative files are resolved against the
 * archives of the current space and read through [KFileCache].
 *
 */
class BrokerFileSource private constructor(
    uri: String,
    private val broker: KFile,
    private val space: PresetSpace? = null,
    searchBrokers: Array<out KFile> = emptyArray()
) : ContentSource<File>(uri) {

    /**
     * Resolved lazily once and then kept. Until then exists and isAvailable report true, so they
     * never trigger resolution.
     */
    private var resolvedBroker: KFile? = null
    private val searchBrokers: Array<out KFile>

    init {
        this.searchBrokers = searchBrokers
    }

    @Synchronized
    private fun resolveBroker(context: Context): KFile {
        // Absolute brokers are used as they are. Relative ones fall back to the unresolved broker
        // when no archive matches. Synchronized so concurrent callers resolve only once.
        if (resolvedBroker == null) {
            resolvedBroker = if (!broker.isRelative) {
                broker
            } else broker.findContainingArchive(context, space, *searchBrokers) ?: broker
        }
        return resolvedBroker!!
    }

    override fun isCached(context: Context): Boolean {
        return true
    }

    override fun exists(context: Context): Boolean {
        if (resolvedBroker == null) {
            return true
        }
        // An IOException counts as not existing instead of propagating.
        return try {
            KFileCache.getInstance(context).isValid(context, resolveBroker(context))
        } catch (e: IOException) {
            false
        }

    }

    override fun getOutputClass(): Class<File> = File::class.java

    /**
     * Any IOException reads as modification time 0.
     */
    override fun getLastModified(context: Context): Long {
        try {
            return KFileCache.getInstance(context).getLastModified(resolveBroker(context))
        } catch (e: IOException) {
            return 0
        }

    }

    override fun isAvailable(context: Context): Boolean {
        if (resolvedBroker == null) {
            return true
        }
        return try {
            KFileCache.getInstance(context).canRetry(resolveBroker(context))
        } catch (e: IOException) {
            false
        }

    }

    override fun isRemote(): Boolean {
        return false
    }

    @Throws(IOException::class)
    override fun fetch(context: Context, options: SourceOptions): File? {
        val cache = KFileCache.getInstance(context)
        // A local copy is returned unless options.downloadIfNotLocal is set. Otherwise, or when
        // there is no local copy, fetchFile is called.
        val cached = cache.getCachedFile(context, resolveBroker(context), false)
        return if (cached != null && !options.downloadIfNotLocal) cached else cache.fetchFile(context, resolveBroker(context))
    }

    class BrokerFileSourceFactory : ContentSourceFactory() {
        override fun matches(uri: String): Boolean {
            return KFile.isKfileUrl(uri)
        }


        override fun create(uri: String, context: KContext?): ContentSource<*> {
            // We create a KFile in order to check if it relative or full path
            val kfile = KFile.Builder(uri).build()
            // Only relative files with a KContext and non-null file manager get space and search
            // data. All others keep the raw uri as key and resolve with no space and no search
            // brokers.
            if (kfile.isRelative && context != null) {
                val settings = context.fileManager
                if (settings != null) {
                    val space = settings.spaceId
                    // With search broker S and space folder F the key is uri +
                    // "/search:S/spaceId:F". Either part is left out when null.
                    val searchBroker = settings.defaultFile
                    // Append space id and search broker to uri, so different combinations are
                    // cached separately.
                    val key = StringBuilder()
                        .append(uri)
                        .appendIf(searchBroker != null, "/search:$searchBroker")
                        .appendIf(space != null, "/spaceId:${space?.folderName}")
                        .toString()
                    return BrokerFileSource(
                        key,
                        kfile,
                        space,
                        if (searchBroker != null) arrayOf(searchBroker) else emptyArray()
                    )
                }
            }
            return BrokerFileSource(uri, kfile)
        }
    }
}
