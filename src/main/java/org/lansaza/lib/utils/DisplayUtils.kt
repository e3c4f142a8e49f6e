package org.lansaza.lib.utils

import android.content.Context
import android.graphics.Point
import android.view.ViewConfiguration
import kotlin.math.max
import kotlin.math.roundToInt
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag

/**
 * Utility Object for Display operations.
 *
 * Some results are cached.
 */
object DisplayUtils {

    /**
     * These caches are plain fields without locking. Each one keeps its first computed value until
     * it is reset.
     */
    private var cachedDensity: Float? = null

    private var cachedScreenSize: Point? = null

    @JvmStatic
    fun getDensity(context: Context): Float {
        if (cachedDensity == null) {
            cachedDensity = context.resources.displayMetrics.density
        }
        // The density comes from the first context passed in. Later contexts get that same value
        // until clearCache runs.
        return cachedDensity!!
    }

    private var cachedNavBarHeight: Int? = null

    /**
     * Returns bar height in dp
     *
     * @param context the context
     * @return height in dp
     */
    @JvmStatic
    fun getNavigationBarHeight(context: Context): Int {
        // Without an on-screen bar the result is always 0, whatever height is cached.
        if (!hasOnScreenNavBar(context)) {
            return 0
        }
        if (cachedNavBarHeight == null) {
            var result = 0
            val resources = context.resources
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            if (resourceId > 0) {
                val density = resources.displayMetrics.density
                // Pixels are divided by density and truncated, e.g. 126 px at density 2.625 gives
                // 48 dp.
                result = (resources.getDimensionPixelSize(resourceId) / density).toInt()
            }
            cachedNavBarHeight = result
        }
        // A missing resource or a 0 height is cached as 0, so the lookup runs only once, and the
        // method reports a 50 dp fallback.
        return if ((cachedNavBarHeight ?: 0) > 0) cachedNavBarHeight!! else 50
    }

    /**
     * Convenient method to get screen height in dp.
     *
     * @param context the Context
     * @return the screen height in dp
     */
    @JvmStatic
    fun getScreenHeightDp(context: Context): Int {
        val screenSize = fetchScreenSize(context)
        // The height is rounded rather than truncated, e.g. 2400 px / 2.625 = 914.3 gives 914.
        return (screenSize.y / getDensity(context)).roundToInt()
    }

    /**
     * Convenient method to get screen width in dp.
     *
     * @param context the Context
     * @return the screen width in dp
     */
    @JvmStatic
    fun getScreenWidthDp(context: Context): Int {
        val screenSize = fetchScreenSize(context)
        return (screenSize.x / getDensity(context)).roundToInt()
    }

    private var cachedLongestSide: Int? = null

    /**
     * Returns screen longest side size. Value is cached.
     *
     * @param context the context
     * @return the longest side size
     */
    @JvmStatic
    fun getLongestSide(context: Context): Int {
        // The value is in pixels and is cached for the life of the process. It is not reset by
        // clearCache or by a forced fetchScreenSize. Rotation does not change it, because it takes
        // the max of the two sides.
        if (cachedLongestSide == null) {
            val screenSize = fetchScreenSize(context)
            cachedLongestSide = max(screenSize.x, screenSize.y)
        }
        return cachedLongestSide!!
    }

    /**
     * Returns the real screen size properly wrapping 31+ new API. Value is cached.
     *
     * @param context   the context
     * @param forceRead if true, cached value is ignored
     * @return a Point with x,y screen size value
     */
    @JvmOverloads
    @JvmStatic
    fun fetchScreenSize(context: Context, forceRead: Boolean = false): Point {
        // forceRead queries the provider again and replaces the cache. The log line fires only
        // when an earlier size existed and differs from the new one.
        if (cachedScreenSize == null || forceRead) {
            val screenSize = ScreenSizeProvider.getScreenSize(context)
                .let { Point(it.width, it.height) }
            cachedScreenSize?.takeIf { it != screenSize }?.let {
                Logger.d(logTag(), "New screen size: ${screenSize.x}x${screenSize.y}")
            }
            cachedScreenSize = screenSize
        }
        return cachedScreenSize!!
    }

    private var lastDisplayId: String? = null

    /**
     * An id of the display the app draws on: its real size and density, read fresh. With
     * [swapLast] the id seen by the previous swapping call is returned instead (the current one
     * the first time) and the current one is kept for the next, so a caller can tell a changed
     * display.
     */
    @JvmOverloads
    @JvmStatic
    fun getDisplayId(context: Context, swapLast: Boolean = false): String {
        val size = fetchScreenSize(context, true)
        val current = "${size.x}x${size.y}@${context.resources.displayMetrics.densityDpi}"
        if (!swapLast) {
            return current
        }
        val last = lastDisplayId ?: current
        lastDisplayId = current
        return last
    }

    private var cachedStatusBarHeight: Int? = null

    /**
     * Returns status bar height in dp
     *
     * @param context the context
     * @return height in dp
     */
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        if (cachedStatusBarHeight == null) {
            var result = 0
            val resources = context.resources
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                val density = resources.displayMetrics.density
                result = (resources.getDimensionPixelSize(resourceId) / density).toInt()
            }
            cachedStatusBarHeight = result
        }
        // When the resource is missing or zero, the method reports a 25 dp fallback.
        return if ((cachedStatusBarHeight ?: 0) > 0) cachedStatusBarHeight!! else 25
    }

    /**
     * Returns true if the device has an on screen navigation bar, false otherwise.
     *
     * @param context the context
     * @return true if the device has an on screen navigation bar, false otherwise
     */
    private var cachedHasOnScreenNavBar: Boolean? = null
    private fun hasOnScreenNavBar(context: Context): Boolean {
        if (cachedHasOnScreenNavBar == null) {
            val config = ViewConfiguration.get(context)
            // Any device without a permanent hardware menu key is treated as having an on-screen
            // navigation bar.
            cachedHasOnScreenNavBar = !config.hasPermanentMenuKey()
        }
        return cachedHasOnScreenNavBar!!
    }

    /**
     * Return true if the device current orientation is landscape.
     * @param context the context
     *
     * @return  True if the device current orientation is landscape.
     */
    @JvmStatic
    fun isLandscape(context: Context): Boolean {
        val screenSize = fetchScreenSize(context)
        // A square screen counts as portrait. The check uses the cached size, so a rotation goes
        // unnoticed until the cache is refreshed.
        return screenSize.x > screenSize.y
    }

    /**
     * Clears cached density and screen size
     */
    fun clearCache() {
        // Only density and screen size are reset. The navigation bar, status bar, longest side and
        // nav-bar presence caches are kept.
        cachedDensity = null
        cachedScreenSize = null
    }
}
