/*
 * Reports the screen size in pixels as a Size, using a strategy picked by API level. The public
 * getScreenSize delegates to a private sizer. On API 31 and above it reads the current window
 * bounds, on API 30 the system display metrics, and on older versions the default display's real
 * metrics.
 */
package org.lansaza.lib.utils

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.DisplayMetrics
import android.util.Size
import android.view.WindowManager
import androidx.annotation.RequiresApi
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getTypeName

object ScreenSizeUtils {

    private open class DefaultScreenSizer() {

        open fun getScreenSize(context: Context): Size {
            return try {
                val wm = context.getSystemService(WindowManager::class.java)
                val display = wm!!.defaultDisplay
                // A null default display falls back to the system resources' display metrics.
                val metrics = if (display != null) {
                    DisplayMetrics().apply {
                        display.getRealMetrics(this)
                    }
                } else {
                    Resources.getSystem().displayMetrics
                }
                Size(metrics.widthPixels, metrics.heightPixels)
            } catch (e: Exception) {
                AppLogger.warn(this.getTypeName(), "Error getting screen size via service: ${e.message}")
                Resources.getSystem().displayMetrics.let {
                    Size(it.widthPixels, it.heightPixels)
                }
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.R)
    private class Api30ScreenSizer : DefaultScreenSizer() {
        override fun getScreenSize(context: Context): Size {
            return Resources.getSystem().displayMetrics.let {
                Size(it.widthPixels, it.heightPixels)
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.S)
    private class Api31ScreenSizer : DefaultScreenSizer() {
        override fun getScreenSize(context: Context): Size {
            // Window metrics are read only from a UI context; any other context gets the system
            // display metrics plus a warning.
            return if (context.isUiContext) {
                context.getSystemService(WindowManager::class.java)!!.currentWindowMetrics
                    .bounds.let {
                        Size(it.width(), it.height())
                    }
            } else {
                AppLogger.warn(this.getTypeName(), "Using getScreenSize() from non UI context")
                Resources.getSystem().displayMetrics.let {
                    Size(it.widthPixels, it.heightPixels)
                }
            }
        }
    }

    /**
     * The sizer is chosen once, when the object is initialized. Because S is tested first, the `>
     * Q` branch matches only API 30.
     */
    private val sizeProvider = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> Api31ScreenSizer()
        Build.VERSION.SDK_INT > Build.VERSION_CODES.Q -> Api30ScreenSizer()
        else -> DefaultScreenSizer()
    }

    fun getScreenSize(context: Context): Size {
        return sizeProvider.getScreenSize(context)
    }
}
