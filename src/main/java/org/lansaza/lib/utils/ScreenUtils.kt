/*
 * Reads the display's real pixel size through WindowManager and the resource density, and keeps
 * both in process-wide fields that later calls reuse. Width and height in dp divide the cached
 * pixels by the cached density. The largest and smallest sides are cached separately the first
 * time they are asked for. Results show the size as it was when cached, until force or resetCache
 * rereads it.
 */
package org.lansaza.lib.utils

import android.content.Context
import android.graphics.Point
import android.view.WindowManager
import java.util.Objects
import kotlin.math.max
import kotlin.math.min

object ScreenUtils {

    private var minSizeCache: Int? = null
    private var maxSizeCache: Int? = null
    private var densityCache: Float? = null
    private var realSizeCache: Point? = null

    /**
     * Example: a real size of 1080 by 2400 at density 2.75 gives 1080 / 2.75 = 392.7, which rounds
     * to 393 dp wide.
     */
    @JvmStatic
    fun getScreenWidthDp(context: Context): Int =
        Math.round(getRealScreenSize(context).x / getDensity(context))

    @JvmStatic
    fun getScreenHeightDp(context: Context): Int =
        Math.round(getRealScreenSize(context).y / getDensity(context))

    @JvmStatic
    fun getLargestScreenSize(context: Context): Int {
        if (maxSizeCache == null) {
            getRealScreenSize(context).apply {
                maxSizeCache = max(x, y)
            }
        }
        return maxSizeCache!!
    }

    @JvmStatic
    fun getSmallestScreenSize(context: Context): Int {
        if (minSizeCache == null) {
            getRealScreenSize(context).apply {
                minSizeCache = min(x, y)
            }
        }
        return minSizeCache!!
    }

    @JvmStatic
    fun isLandscape(context: Context): Boolean =
        getRealScreenSize(context).run { x > y }

    /**
     * Clears only the size and density; the largest and smallest sides keep their first cached
     * values.
     */
    fun resetCache() {
        densityCache = null
        realSizeCache = null
    }

    @JvmStatic
    fun getRealScreenSize(context: Context, force: Boolean = false): Point {
        // force rereads the display even when a size is already cached.
        if (realSizeCache == null || force) {
            val size = Point()
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            @Suppress("DEPRECATION")
            Objects.requireNonNull(wm).defaultDisplay.getRealSize(size)
            realSizeCache = size
        }
        return realSizeCache!!
    }

    @JvmStatic
    fun getScreenSize(context: Context): Point = getRealScreenSize(context)

    @JvmStatic
    fun getDensity(context: Context): Float {
        if (densityCache == null) {
            densityCache = context.resources.displayMetrics.density
        }
        return densityCache!!
    }

}
