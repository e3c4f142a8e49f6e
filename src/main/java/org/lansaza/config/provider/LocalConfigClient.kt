/*
 * Reads config strings through LocalConfigProvider, with an optional in-memory cache keyed by
 * config key. When caching is on, a content observer watches the provider URI, clears the cache on
 * change and then calls onConfigChanged. getBoolean and getEnum both go through getString, so they
 * share the same cache. putString writes through the provider and then drops that key, so the next
 * read fetches it again.
 */
package org.lansaza.config.provider

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import kotlin.reflect.KClass
import org.lansaza.lib.KLog
import org.lansaza.lib.serialization.enumFromName

/**
 * Base client to proxy the app preferences stored by [LocalConfigProvider], optionally caching the values
 * and invalidating the cache when the provider content changes
 */
abstract class LocalConfigClient(
    context: Context,
    private val cacheValues: Boolean = true
) {
    private val appContext: Context

    /**
     * Every access is synchronized on this map. Missing values are stored as an empty string,
     * because getString applies orEmpty before caching.
     */
    private val cache by lazy {
        HashMap<String, String>()
    }

    /**
     * Callbacks arrive on the main thread. The observer is registered in init only when caching is
     * enabled.
     */
    private val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {

        override fun onChange(self: Boolean) {
            if (cacheValues) {
                // The map is cleared under its lock, and onConfigChanged runs outside it. It runs
                // only if entries were removed, so several changes with no reads in between fire
                // it once.
                val invalidated = synchronized(cache) {
                    if (cache.size > 0) {
                        KLog.info(TAG, "Config content changed, invalidating cache")
                        cache.clear()
                        true
                    } else {
                        false
                    }
                }
                if (invalidated) {
                    onConfigChanged()
                }
            } else {
                onConfigChanged()
            }
        }
    }

    /**
     * Invoked when the config has changes if the cache result enabled and not empty
     * if the cache is disabled, this method will be invoked on any change callback
     */
    abstract fun onConfigChanged()

    protected val context
        get() = appContext

    fun getBoolean(key: String): Boolean {
        // Any value other than "true" in any case gives false, including an empty or missing
        // value.
        return getString(key).equals("true", ignoreCase = true)
    }

    fun <T : Enum<T>> getEnum(key: String, clazz: KClass<T>): T {
        return getString(key).enumFromName(clazz)
    }

    /**
     * A cache hit ignores defaultValue. For example, getString("a", "x") with no stored value
     * caches "x", and a later getString("a", "y") returns "x".
     */
    fun getString(key: String, defaultValue: String? = null): String {
        if (cacheValues) {
            synchronized(cache) {
                if (cache.containsKey(key)) {
                    return cache[key].orEmpty()
                }
            }
        }
        // The miss and the store are separate locked steps. Two threads can both fetch the same
        // key, and the last put wins.
        val value = LocalConfigProvider.getString(appContext, key, defaultValue).orEmpty()

        if (cacheValues) {
            synchronized(cache) {
                cache.put(key, value)
            }
        }
        return value
    }

    fun putString(key: String, value: String?) {
        LocalConfigProvider.putString(appContext, key, value)
        // Only this key is dropped. The observer may also clear the whole cache once the provider
        // reports the change.
        removeFromCache(key)
    }

    /**
     * A null key clears the whole cache.
     */
    private fun removeFromCache(key: String?) {
        if (cacheValues) {
            synchronized(cache) {
                if (key == null) {
                    cache.clear()
                } else {
                    cache.remove(key)
                }
            }
        }
    }

    private companion object {
        val TAG = KLog.makeLogTag(LocalConfigClient::class.java)
    }

    init {
        // Only the application context is kept, not the context that was passed in.
        this.appContext = context.applicationContext
        if (cacheValues) {
            KLog.debug(TAG, "Registering observer for config changes")
            // notifyForDescendants is true, so a change to any URI under the provider URI triggers
            // onChange.
            context.contentResolver.registerContentObserver(
                LocalConfigProvider.uri(context), true, observer
            )
        }
    }
}
