/*
 * Reads and writes key-value config through LocalConfigProvider, with an optional in-memory string
 * cache in front. With caching on, the constructor registers an observer on the provider uri. A
 * change then empties the cache and calls onConfigChanged only if something was cached. getString
 * fills the cache on a miss, putString writes through and drops that key, and the boolean and enum
 * getters parse the cached string.
 */
package org.lansaza.config.provider

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import kotlinx.serialization.json.Json
import org.lansaza.lib.AppLogger
import org.lansaza.lib.serialization.enumFromName
import kotlin.reflect.KClass

abstract class BaseConfigProvider(context: Context, private val cacheEnabled: Boolean = true) {

  companion object {
    private val TAG = AppLogger.tagFor(BaseConfigProvider::class.java)
  }
  private val appContext: Context = context.applicationContext
  protected val context
    get() = appContext

  /**
   * Lenient decoding that skips unknown keys and coerces invalid values to defaults; encoding
   * leaves out default values.
   */
  protected val json by lazy {
    Json {
      ignoreUnknownKeys = true
      isLenient = true
      coerceInputValues = true
      encodeDefaults = false
      prettyPrint = false
    }
  }

  private val cache by lazy {
    HashMap<String, String>()
  }

  /**
   * The main-looper handler makes onChange, and so onConfigChanged, run on the main thread.
   */
  private val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {

    override fun onChange(selfChange: Boolean) {
      if (cacheEnabled) {
        // The cache is cleared and checked under its lock, but the callback runs outside it; if
        // nothing was read since the last change, no callback fires.
        val hadEntries = synchronized(cache) {
          val nonEmpty = cache.size > 0
          cache.clear()
          nonEmpty
        }
        if (hadEntries) {
          onConfigChanged()
        }
      } else {
        onConfigChanged()
      }
    }
  }

  /**
   * Runs after appContext is set, because properties initialize in declaration order; true also
   * reports changes on descendant uris.
   */
  init {
    if (cacheEnabled) {
      context.contentResolver.registerContentObserver(
        LocalConfigProvider.uri(
          context
        ),
        true,
        observer
      )
    }
  }

  /**
   * Subclasses implement this method in case of config change
   */
  abstract fun onConfigChanged()

  /**
   * Returns the boolean value for the specified [key]
   */
  fun getBoolean(key: String): Boolean {
    val value = getString(key)
    // A missing key reads as "", so anything but a case-insensitive "true" gives false.
    return value.equals(
      "true",
      ignoreCase = true
    )
  }

  /**
   * Returns the enum value for the specified [key]
   */
  fun <T : Enum<T>> getEnum(key: String, clazz: KClass<T>): T {
    val value = getString(key)
    return value.enumFromName(clazz)
  }

  /**
   * Returns the string value for the specified [key]
   */
  fun getString(key: String, defaultValue: String? = null): String {
    if (cacheEnabled) {
      synchronized(cache) {
        // The cache is keyed on key alone, so a later call with another defaultValue gets the
        // value cached by the first call.
        if (cache.containsKey(key)) {
          return cache[key].orEmpty()
        }
      }
    }
    // orEmpty turns a null result into "", so the cache never holds null.
    val value = LocalConfigProvider.getString(
      appContext,
      key,
      defaultValue
    ).orEmpty()
    if (cacheEnabled) {
      synchronized(cache) {
        cache[key] = value
      }
    }
    return value
  }

  /**
   * Updates the config by setting value for the specified [key]
   */
  fun putString(key: String, value: String?) {
    LocalConfigProvider.putString(
      appContext,
      key,
      value
    )
    // Dropping only this key makes the next getString refetch it; other cached keys stay.
    invalidate(key)
  }

  private fun invalidate(key: String? = null) {
    if (cacheEnabled) {
      synchronized(cache) {
        if (key == null) {
          cache.clear()
        } else {
          cache.remove(key)
        }
      }
    }
  }
}
