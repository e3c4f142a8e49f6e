package org.lansaza.lib.extensions

import com.bumptech.glide.load.engine.cache.SafeKeyGenerator
import com.bumptech.glide.signature.ObjectKey
import java.util.Locale

private val SAFE_KEYS = SafeKeyGenerator()

/**
 * Turns any string into a key DiskLruCache accepts ([a-z0-9_-], at most 120 chars): the
 * SHA-256 hex of the string, as Glide names its own disk entries. The same string always gives
 * the same key.
 */
fun safeKey(key: String): String = SAFE_KEYS.getSafeKey(ObjectKey(key))

/**
 * Turns a readable key ("host/0000000042") into a DiskLruCache file name: lower case, every
 * character but [a-z0-9_-] as '_', at most 120 chars.
 */
fun normalizeKey(key: String): String =
    key.lowercase(Locale.US).replace(UNSAFE_KEY_CHARS, "_").take(120)

private val UNSAFE_KEY_CHARS = Regex("[^a-z0-9_-]")
