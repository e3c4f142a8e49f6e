/*
 * Serves icon collections and icon data from a remote HTTP API through Retrofit, holding results
 * in memory. The constructor derives its own HTTP client and API proxy from the injected client
 * and the base URL read from remote config. Collection metadata is filtered and then kept for the
 * instance's lifetime, and both getCollectionByName and getCollectionInfo read through
 * loadCollections. Icon lists per collection and icon data per request sit in bounded LRU caches,
 * so repeated calls skip the network until entries are evicted.
 */
package org.lansaza.feature.icons.iconify

import androidx.collection.LruCache
import javax.inject.Inject
import network.RequestInterceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.lansaza.config.BuildEnv
import org.lansaza.feature.icons.IconCollection
import org.lansaza.feature.icons.IconCollection2
import org.lansaza.feature.icons.IconConfiguration
import org.lansaza.feature.icons.IconData
import org.lansaza.feature.icons.IconPack
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.remoteconfig.RemoteConfig
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class IconifyRepository @Inject constructor(
    httpClient: OkHttpClient,
    remoteConfig: RemoteConfig,
) : IconPack {
    companion object {
        /**
         * Both sizes are entry counts, since neither LruCache overrides sizeOf.
         */
        const val COLLECTION_CACHE_SIZE = 10
        const val ICON_CACHE_SIZE = 25
    }

    private val retrofit: Retrofit
    private val api: IconifyApi

    /**
     * Stays null until the first successful load and is never cleared afterwards, so later calls
     * return that same filtered map.
     */
    private var collectionsCache: Map<String, IconCollection2>? = null
    private val collectionCache = LruCache<String, IconCollection>(COLLECTION_CACHE_SIZE)
    private val iconsCache = LruCache<LoadIconsKey, List<IconData>>(ICON_CACHE_SIZE)

    init {
        val retrofitBuilder = Retrofit.Builder()
            .baseUrl(remoteConfig.getIconifyBaseUrl())

        // newBuilder leaves the injected client unchanged while the derived client shares its
        // settings, with the interceptors added only here.
        val httpClientBuilder = httpClient
            .newBuilder()
            .addInterceptor(RequestInterceptor())

        if (BuildEnv.isDebug()) {
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC)
            httpClientBuilder.addInterceptor(loggingInterceptor)
        }

        retrofit = retrofitBuilder
            .client(httpClientBuilder.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        api = retrofit.create(IconifyApi::class.java)
    }

    // Memory cache key; icons holds the sorted, comma-joined icon names
    private data class LoadIconsKey(
        val collectionId: String,
        val icons: String,
        val configuration: IconConfiguration,
    )

    override suspend fun loadCollections(): Map<String, IconCollection2> {
        collectionsCache?.let {
            return it
        }

        /**
         * If the request or mapping throws, the cache stays null and the next call tries again.
         */
        return api.getCollections()
            // Skip collections under GPL or CC BY licenses
            .filterValues { collection ->
                collection.license?.name?.let { name ->
                    !name.contains("GPL") && !name.contains("CC BY")
                } ?: true
            }
            // Skip animated collections
            .filterValues { collection ->
                collection.tags?.none { tag ->
                    tag.lowercase().contains("animation")
                } ?: true
            }
            .map {
                it.key to it.value.toCollectionInfo(it.key)
            }
            .distinctBy { it.second.title }
            .toMap()
            .also {
                collectionsCache = it
            }
    }

    override suspend fun getCollectionByName(name: String): IconCollection2? =
        loadCollections().values.find { it.name == name }

    override suspend fun loadIcons(
        collectionId: String,
        icons: List<String>,
        configuration: IconConfiguration,
    ): List<IconData> {
        // Sorting makes ["b","a"] and ["a","b"] share one key "a,b", while the request below still
        // sends the caller's order.
        val key = LoadIconsKey(collectionId, icons.sorted().joinToString(","), configuration)
        val cachedIcons = iconsCache[key]
        if (cachedIcons != null) {
            AppLogger.info(
                getTypeName(),
                "Loaded ${cachedIcons.size} icons from memory cache for $collectionId"
            )
            return cachedIcons
        }
        val response = api.getIconList(collectionId, icons.joinToString(","))
        AppLogger.info(
            getTypeName(),
            "Loaded ${response.getIcons().size} icons from remote for $collectionId"
        )
        val resultIcons = response.getIcons(configuration)
        // Caches the list with the configuration already applied, matching the configuration in
        // the key.
        iconsCache.put(key, resultIcons)
        return resultIcons
    }


    override suspend fun getCollectionInfo(collectionId: String): IconCollection2? =
        loadCollections()[collectionId]

    override suspend fun getCollectionIcons(collectionId: String): IconCollection {
        val cachedCollection = collectionCache.get(collectionId)
        if (cachedCollection != null) {
            AppLogger.info(
                getTypeName(),
                "Loaded icon list from memory cache for $collectionId"
            )
            return cachedCollection
        }
        // A failed request throws before put, so failures are not cached.
        return api.getCollectionIcons(collectionId)
            .toCollectionIcons().also {
                collectionCache.put(collectionId, it)
            }
    }
}
