package org.lansaza.lib.utils

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.DisplayMetrics
import android.util.Size
import android.view.WindowManager
import androidx.annotation.RequiresApi
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag

/**
 * Provider class for retrieving screen size information with OS-adapted logic.
 */
object ScreenSizeProvider {

    /** Strategy picked once for the running API level */
    private val screenSizeStrategy = when {
        // The S check must come first, because S also satisfies the "> Q" test. That test matches
        // only R here, and Q or lower falls to the default strategy.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> WindowMetricsScreenSizeStrategy()
        Build.VERSION.SDK_INT > Build.VERSION_CODES.Q -> LegacyScreenSizeStrategy()
        else -> DefaultScreenSizeStrategy()
    }

    /**
     * Returns the screen size using the most appropriate OS-specific method.
     *
     * @param context Source context
     * @return Screen size
     */
    fun getScreenSize(context: Context): Size =
        screenSizeStrategy.getScreenSize(context)

    /** Default strategy: real metrics of the WindowManager default display,
     * system display metrics on failure.
     */
    private open class DefaultScreenSizeStrategy {
        // defaultDisplay is deprecated on R+.
        @Suppress("DEPRECATION")
        open fun getScreenSize(context: Context): Size {
            try {
                // Any exception from the service lookup or the metrics call ends in the catch
                // block, which uses system metrics.
                val displayManager = context.getSystemService(WindowManager::class.java)
                // FALLBACK: If defaultDisplay is null, try using only Resources as last resort.
                val display = displayManager!!.defaultDisplay
                // Real metrics give the full display size, including areas taken by system bars.
                val displayMetrics = if (display != null) {
                    DisplayMetrics().also { metrics ->
                        display.getRealMetrics(metrics)
                    }
                } else {
                    // System Resources metrics are not tied to this context's display or window.
                    Resources.getSystem().displayMetrics
                }
                return Size(displayMetrics.widthPixels, displayMetrics.heightPixels)
            } catch (e: Exception) {
                Logger.w(logTag(), "Error getting screen size via service: ${e.message}")
                return Resources.getSystem().displayMetrics.let {
                    Size(it.widthPixels, it.heightPixels)
                }
            }
        }
    }

    /** Strategy for Android R (API 30): system display metrics */
    @RequiresApi(Build.VERSION_CODES.R)
    private class LegacyScreenSizeStrategy : DefaultScreenSizeStrategy() {
        /**
         * The context is not used. The size always comes from the system Resources metrics.
         */
        override fun getScreenSize(context: Context): Size {
            return Resources.getSystem().displayMetrics.let {
                Size(it.widthPixels, it.heightPixels)
            }
        }
    }

    /** Strategy for Android S (API 31) and higher. Uses window metrics from a UI context,
     * system display metrics otherwise. */
    @RequiresApi(Build.VERSION_CODES.S)
    private class WindowMetricsScreenSizeStrategy : DefaultScreenSizeStrategy() {
        override fun getScreenSize(context: Context): Size {
            // currentWindowMetrics needs a UI context, such as an Activity or a window context.
            // Its bounds describe the current window, so they can be smaller than the display in
            // multi-window mode.
            if (context.isUiContext) {
                return context.getSystemService(WindowManager::class.java)!!
                    .currentWindowMetrics.let {
                        Size(it.bounds.width(), it.bounds.height())
                    }
            } else {
                Logger.w(logTag(), "Using getScreenSize() from non UI context")
                return Resources.getSystem().displayMetrics.let {
                    Size(it.widthPixels, it.heightPixels)
                }
            }
        }
    }
}
