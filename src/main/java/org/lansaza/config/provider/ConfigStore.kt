/*
 * Serves as the base for settings stores that read and write string values through
 * LocalConfigProvider. With observeChanges on, reads are cached per key. A ContentObserver
 * registered on the provider URI, descendants included, clears the whole cache on any change, and
 * it calls onSettingsChanged only if something had been cached. With observeChanges off, every
 * read goes to the provider and every notification reaches onSettingsChanged. setString writes the
 * value, drops that one key and calls onSettingsChanged itself, so subclasses reset their derived
 * values in either mode.
 */
package org.lansaza.config.provider

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import kotlin.reflect.KClass
import kotlinx.serialization.json.Json
import org.lansaza.lib.Logger
import org.lansaza.lib.serialization.enumFromName

abstract class ConfigStore(context: Context, private val observeChanges: Boolean = true) {
    /**
     * The application context is kept so the store does not hold on to a shorter-lived context
     * passed in.
     */
    private val appContext: Context = context.applicationContext
    protected val json: Json by lazy {
        Json {
            ignoreUnknownKeys = true
            isLenient = true
            coerceInputValues = true
            encodeDefaults = false
            prettyPrint = false
        }
    }
    private val cache: HashMap<String, String> by lazy { HashMap() }
    /**
     * Callbacks run on the main Looper while reads may come from other threads, so every cache
     * access locks the map.
     */
    private val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            if (observeChanges) {
                val hadEntries = synchronized(cache) { (cache.size > 0).also { cache.clear() } }
                if (hadEntries) {
                    onSettingsChanged()
                }
            } else {
                onSettingsChanged()
            }
        }
    }

    protected val context: Context
        get() = appContext

    init {
        if (observeChanges) {
            context.contentResolver.registerContentObserver(LocalConfigProvider.uri(context), true, observer)
        }
    }

    abstract fun onSettingsChanged()

    /**
     * A null from the provider is cached and returned as an empty string, so a missing key costs
     * one provider call until the cache is cleared.
     */
    fun getString(key: String, default: String? = null): String {
        if (observeChanges) {
            synchronized(cache) {
                if (cache.containsKey(key)) {
                    return cache[key] ?: ""
                }
            }
            val value = LocalConfigProvider.getString(appContext, key, default) ?: ""
            synchronized(cache) {
                cache[key] = value
            }
            return value
        } else {
            return LocalConfigProvider.getString(appContext, key, default) ?: ""
        }
    }

    fun setString(key: String, value: String?) {
        LocalConfigProvider.putString(appContext, key, value)
        // Drops only this key so the next read fetches the stored value; the observer then sees
        // no cached read, so what was derived from the old value is reset here.
        invalidateSetting(key)
        onSettingsChanged()
    }

    /**
     * Only "true", ignoring case, gives true; a missing key or any other value gives false.
     */
    fun getBoolean(key: String): Boolean {
        val value = getString(key)
        return value.equals("true", ignoreCase = true)
    }

    fun <T : Enum<T>> getEnum(key: String, clazz: KClass<T>): T {
        val name = getString(key)
        return name.enumFromName(clazz)
    }

    private fun invalidateSetting(key: String?) {
        if (observeChanges) {
            synchronized(cache) {
                if (key == null) {
                    cache.clear()
                } else {
                    cache.remove(key)
                }
            }
        }
    }

    companion object {
        private val TAG = Logger.makeLogTag(ConfigStore::class.java)
    }
}
