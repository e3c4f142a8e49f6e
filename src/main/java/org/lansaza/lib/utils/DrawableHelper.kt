package org.lansaza.lib.utils

import android.graphics.drawable.Drawable
import android.util.LruCache

/**
 * Holds the icon drawables tinted for the current theme; a theme change clears them.
 */
object DrawableHelper {

    private val iconCache = LruCache<String, Drawable>(64)

    @JvmStatic
    fun clearIconCache() {
        iconCache.evictAll()
    }
}
