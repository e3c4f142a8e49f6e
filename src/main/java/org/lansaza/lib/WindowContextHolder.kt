/*
 * Lazily builds one process-wide context from the application context, with the app's locale
 * applied and, on Android R and later, bound to the default display as an overlay window context.
 * Later calls return the cached value until reset clears it.
 */
package org.lansaza.lib

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Build
import android.view.Display
import android.view.WindowManager
import kotlin.jvm.JvmStatic
import org.lansaza.config.GeneralSettings
import org.lansaza.lib.extensions.logTag

object WindowContextHolder {
    private var windowContext: Context? = null

    @JvmStatic
    @Synchronized
    fun getWindowContext(context: Context): Context? {
        // When applicationContext is null nothing is cached and null is returned, so the next call
        // tries again.
        if (windowContext == null) {
            val appContext: Context? = context.applicationContext
            if (appContext != null) {
                Logger.d(logTag(this), "Creating Kustom Window Context")
                windowContext = appContext
                        .createConfigurationContext(appContext.resources.configuration)
                        ?: appContext
                GeneralSettings.get(appContext).applyLocale(windowContext!!)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val display = appContext
                            .getSystemService(DisplayManager::class.java)!!
                            .getDisplay(Display.DEFAULT_DISPLAY)
                    // Built on top of the locale-applied context rather than the plain application
                    // context.
                    windowContext = windowContext!!
                            .createDisplayContext(display)
                            .createWindowContext(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, null)
                }
            }
        }
        return windowContext
    }

    @JvmStatic
    fun reset() {
        windowContext = null
    }
}
