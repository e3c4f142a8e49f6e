/*
 * Exposes live-wallpaper preferences from a ConfigStore, plus helpers that check and launch this
 * app's live wallpaper. The Boolean switches are read on each access. The maximum refresh interval
 * is derived from the stored RefreshRate once and cached until onSettingsChanged clears it. The
 * companion builds the system change-live-wallpaper intent for a service class named by a string
 * and starts the picker.
 */
package org.lansaza.config

import android.app.Activity
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import org.lansaza.config.provider.ConfigStore
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.options.RefreshRate
import org.lansaza.lib.utils.LazyValue
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Provides access to the current [WallpaperSettings] from a [ConfigStore]
 *
 * @property isNoParallelRender Whether parallel rendering should be disabled
 * @property isHideAfterFiveSeconds Whether to hide after five seconds
 * @property isDirectTouch Whether direct touch is enabled
 * @property isLiveWallpaperActive Whether the current live wallpaper belongs to this app's package
 *
 */
class WallpaperSettings private constructor(context: Context) : ConfigStore(context, true) {

    val firstLaunchFlag = AtomicBoolean(true)
    val isNoParallelRender : Boolean get ()    {
        // When nothing is stored, the default comes from BuildEnv.isNoParallelRenderDefault(). It
        // is turned into text so that it goes through the same comparison as a stored value.
        return getString(noParallelRenderKey, BuildEnv.isNoParallelRenderDefault().toString())
            .equals("true", ignoreCase = true)
    }

    val isHideAfterFiveSeconds : Boolean get ()    {
        return getString(hide5secsKey).equals("true", ignoreCase = true)
    }

    private var cachedRefreshMillis: Long? = null

    override fun onSettingsChanged() {
        cachedRefreshMillis = null
    }


    /**
     * After the first read the store is skipped. Without the reset in onSettingsChanged, a changed
     * refresh rate would never take effect.
     */
    val maxRefreshMillis : Long get ()    {
        if (cachedRefreshMillis != null) {
            return cachedRefreshMillis!!
        }

        val refreshMillis = getEnum(refreshRateKey, RefreshRate::class).getMaxRefreshMillis()
        cachedRefreshMillis = refreshMillis
        return refreshMillis
    }

    val isDirectTouch : Boolean get ()    {
        return  getString(directTouchKey).equals("true", ignoreCase = true)
    }

    /**
     * This is true only when the active wallpaper is a live one from this package. A static
     * wallpaper has no wallpaperInfo, so it gives false.
     */
    val isLiveWallpaperActive : Boolean get ()    {
        return context.packageName == WallpaperManager.getInstance(context).wallpaperInfo?.packageName
    }

    companion object : LazyValue<WallpaperSettings, Context>(::WallpaperSettings) {

        const val noParallelRenderKey = "settings_no_parallel_render"
        const val hide5secsKey = "settings_hide5secs"
        const val refreshRateKey = "settings_refresh_rate"
        const val directTouchKey = "settings_direct_touch"

        /**
         * The intent preselects the named service in the system picker. Class.forName throws
         * ClassNotFoundException when that class is absent.
         */
        @Throws(ClassNotFoundException::class)
        fun createLiveWallpaperIntent(context: Context): Intent {
            val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
            intent.putExtra(
                WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName(
                    context,
                    Class.forName("org.lansaza.wallpaper.WpGLService")
                )
            )
            return intent
        }

        /**
         * A missing service class only prints a stack trace and does not call the callback. A
         * missing picker activity is logged and then calls onActivityNotFound.
         */
        fun openWallpaperPicker(activity: Activity, requestCode: Int, onActivityNotFound: () -> Unit) {
            try {
                activity.startActivityForResult(
                    createLiveWallpaperIntent(activity),
                    requestCode
                )
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } catch (e: ActivityNotFoundException) {
                Logger.error(logTag(), "Wallpaper picker not found", e)
                onActivityNotFound()
            }
        }
    }
}
