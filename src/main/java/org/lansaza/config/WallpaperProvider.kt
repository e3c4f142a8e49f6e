/*
 * Exposes live wallpaper settings read from a ConfigStore, caching the refresh interval until
 * onSettingsChanged clears it so that the next read recomputes it from the stored RefreshRate. The
 * companion holds the lazily created instance. It also holds helpers that build the
 * change-live-wallpaper intent for the wallpaper service class, loaded by name, and launch the
 * system picker with it. isActiveWallpaper compares the current live wallpaper's package with this
 * app's package.
 */
package org.lansaza.config

import android.app.Activity
import android.app.WallpaperInfo
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import java.util.concurrent.atomic.AtomicBoolean
import org.lansaza.config.provider.ConfigStore
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.options.RefreshRate
import org.lansaza.lib.utils.LazyValue

/**
 * Config provider holding the live wallpaper settings
 */
class WallpaperProvider private constructor(context: Context) : ConfigStore(context, true) {

    val readyFlag = AtomicBoolean(true)

    /**
     * Boolean settings are stored as strings and compared case-insensitively with "true". Here the
     * fallback when unset is the build default converted to a string.
     */
    val isParallelRenderDisabled: Boolean get() = getString(KEY_NO_PARALLEL_RENDER, BuildEnv.isParallelRenderDisabledByDefault().toString()).equals("true", ignoreCase = true)

    val isHideFiveSecs: Boolean get() = getString(KEY_HIDE_5_SECS).equals("true", ignoreCase = true)

    private var cachedRefreshMillis: Long? = null
    /**
     * Served from cachedRefreshMillis after the first read. Otherwise it is the maxRefreshMillis
     * of the stored RefreshRate, which is then cached.
     */
    val refreshMillis: Long get() {
        cachedRefreshMillis?.let {
            return it
        }
        return getEnum(KEY_REFRESH_RATE, RefreshRate::class)
            .maxRefreshMillis
            .also {
                cachedRefreshMillis = it
            }
    }

    val isDirectTouch: Boolean get() = getString(KEY_DIRECT_TOUCH).equals("true", ignoreCase = true)

    override fun onSettingsChanged() {
        cachedRefreshMillis = null
    }

    companion object: LazyValue<WallpaperProvider, Context>(::WallpaperProvider) {

        const val KEY_NO_PARALLEL_RENDER = "settings_no_parallel_render"
        const val KEY_HIDE_5_SECS = "settings_hide5secs"
        const val KEY_REFRESH_RATE = "settings_refresh_rate"
        const val KEY_DIRECT_TOUCH = "settings_direct_touch"

        fun openWallpaperPicker(activity: Activity, action: Int, onActivityNotFound: () -> Unit) {
            try {
                // Returning here skips both handlers. Only a missing picker activity reaches
                // onActivityNotFound, while a missing service class just prints the stack trace.
                activity.startActivityForResult(createLiveWallpaperIntent(activity), action)
                return
            } catch (ex: ClassNotFoundException) {
                //Should never get here unless is a build with no wallparpers
                ex.printStackTrace()
            } catch (ex: ActivityNotFoundException) {
                AppLogger.warnWithException(getTypeName(), "Wallpaper picker not found", ex)
                onActivityNotFound()
            }
        }

        @Throws(ClassNotFoundException::class)
        fun createLiveWallpaperIntent(context: Context): Intent {
            val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
            // Class.forName throws ClassNotFoundException when the service class is absent, and
            // openWallpaperPicker catches it.
            val kwp = ComponentName(context, Class.forName("org.lansaza.wallpaper.WpGLService"))
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, kwp)
            return intent
        }

    }

    val isActiveWallpaper: Boolean get() {
        val serviceName = context.packageName
        val info: WallpaperInfo? = WallpaperManager.getInstance(context).wallpaperInfo
        // wallpaperInfo is null for a static wallpaper, so the ?. call yields null and the
        // comparison returns false.
        return serviceName == info?.packageName
    }

}
