/*
 * Watches system and secure settings, wallpaper colors and two broadcasts, caching dark mode, next
 * alarm and location mode, and posting ContentFlags events when these change. onEnabledChanged
 * registers or unregisters the two content observers and, on API 27 and higher, a wallpaper colors
 * listener. It then resets caches and runs the settings observer once so current values are
 * compared. Getters fill caches lazily and observers overwrite them. Broadcasts arrive through
 * registerFilters and onBrokerEvent, which add flags to the passed set instead of notifying.
 */
package org.lansaza.lib.brokers

import android.app.AlarmManager
import android.app.WallpaperColors
import android.app.WallpaperManager
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.annotation.ColorInt
import org.lansaza.config.SystemColorsConfig
import org.lansaza.config.ThemeSettings
import org.lansaza.lib.AppLogger
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.extensions.typeName

/**
 * Broker class for handling system settings: dark mode, system colors, next alarm and location mode
 */
class SystemSettingsBroker(kServiceManager: BrokerManager) : BaseBroker(kServiceManager) {

    private val settingsObserver: ContentObserver
    private val secureObserver: ContentObserver

    /**
     * A null value means unknown; it is reset on every enable or disable.
     */
    private var systemDarkModeCache: Boolean? = null
    private var lastLocationMode: LocationMode? = null
    /**
     * Holds the next alarm's trigger time, or null when none is set, so a missing alarm compared
     * with the initial null posts no event.
     */
    private var lastAlarm: Long? = null
    /**
     * Typed as Any so the field's type needs no class that exists only from API 27.
     */
    private var colorsChangedListener: Any? = null

    /**
     * Drops cached dynamic colors and posts BIT_31, the same flag used for dark mode changes.
     */
    private fun onWallpaperColorsChanged(colors: WallpaperColors?, which: Int) {
        SystemColorsConfig.get(context).clearDynamicCaches()
        notifyEvent(ContentFlags.BIT_31)
    }

    init {
        settingsObserver = SettingsObserver()
        secureObserver = LocationModeObserver()
    }

    override fun stopObserving() {

    }

    /**
     * A next-alarm broadcast adds the SETTINGS flags. A wallpaper broadcast clears dynamic color
     * caches and adds FLAG_BIT_31.
     */
    override fun onBrokerEvent(updatedFlags: ContentFlags, intent: Intent) {
        if (AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED == intent.action) {
            updatedFlags.addAll(ContentFlags.SETTINGS)
        }
        if (Intent.ACTION_WALLPAPER_CHANGED == intent.action) {
            SystemColorsConfig.get(context).clearDynamicCaches()
            updatedFlags.addFlags(ContentFlags.FLAG_BIT_31)
        }
    }

    override fun onEnabledChanged(enabled: Boolean) {
        if (enabled) {
            context.contentResolver.registerContentObserver(
                    Settings.System.CONTENT_URI, true, settingsObserver)
            context.contentResolver.registerContentObserver(
                    Settings.Secure.CONTENT_URI, true, secureObserver)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                // Created once and reused so the same instance can be removed when the broker is
                // disabled.
                if (colorsChangedListener == null) {
                    colorsChangedListener = WallpaperManager.OnColorsChangedListener { wallpaperColors, which -> this@SystemSettingsBroker.onWallpaperColorsChanged(wallpaperColors, which) }
                }
                (colorsChangedListener as? WallpaperManager.OnColorsChangedListener)?.let { wallpaperListener ->
                    WallpaperManager
                            .getInstance(context)
                            .addOnColorsChangedListener(wallpaperListener, Handler(Looper.getMainLooper()))
                }
            }
        } else {
            context.contentResolver.unregisterContentObserver(settingsObserver)
            context.contentResolver.unregisterContentObserver(secureObserver)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                (colorsChangedListener as? WallpaperManager.OnColorsChangedListener)?.let { wallpaperListener ->
                    WallpaperManager
                            .getInstance(context)
                            .removeOnColorsChangedListener(wallpaperListener)
                }
            }
        }
        // With the cache null, the forced onChange below always finds a Boolean that differs and
        // posts BIT_31 on both enable and disable. lastAlarm is not reset, so SETTINGS is posted
        // only if the alarm actually changed.
        systemDarkModeCache = null
        SystemColorsConfig.get(context).clearDynamicCaches()
        settingsObserver.onChange(true)
    }

    override fun registerFilters(fgFilter: IntentFilter, bgFilter: IntentFilter) {
        // The alarm action goes to the background filter and the wallpaper action to the
        // foreground filter.
        bgFilter.addAction(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED)
        fgFilter.addAction(Intent.ACTION_WALLPAPER_CHANGED)
    }

    /**
     * Read once lazily; after that, only LocationModeObserver updates it.
     */
    fun getLocationMode(): LocationMode? {
        if (lastLocationMode == null) {
            lastLocationMode = LocationMode.getCurrent(context)
        }
        return lastLocationMode
    }

    @ColorInt
    fun getMaterialColor(palette: SystemColorsConfig.Companion.MaterialPalette, shade: Int): Int {
        return SystemColorsConfig
                .get(context)
                .getMaterialColor(palette, shade, wallpaperColors)
    }

    /**
     * Fetched from SystemColorsConfig on every access rather than cached here.
     */
    val wallpaperColors: SystemColorsConfig.Companion.WallpaperColorsCompat
        get() = SystemColorsConfig.get(context).getWallpaperColors()

    fun isDarkMode(): Boolean {
        if (systemDarkModeCache == null) {
            systemDarkModeCache = ThemeSettings.isNightModeActive(context)
        }
        return systemDarkModeCache ?: false
    }

    val isDarkWallpaper: Boolean
        get() = wallpaperColors.prefersDarkTheme

    private inner class LocationModeObserver internal constructor() : ContentObserver(null) {

        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            val currentMode = LocationMode.getCurrent(context)
            // Compares by reference, so any result that is not the identical instance counts as a
            // change.
            if (currentMode !== lastLocationMode) {
                lastLocationMode = currentMode
                notifyEvent(ContentFlags.SETTINGS)
            }
        }
    }

    private inner class SettingsObserver internal constructor() : ContentObserver(null) {

        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            // Theme
            val isDarkModeNow = ThemeSettings.isNightModeActive(context)
            // The first run after a cache reset always takes this branch.
            if (isDarkModeNow != systemDarkModeCache) {
                systemDarkModeCache = isDarkModeNow
                notifyEvent(ContentFlags.BIT_31)
            }
            // Alarm
            try {
                // Becomes null when AlarmManager or the next alarm clock is unavailable, and that
                // null is compared like any other value.
                val value = context.getSystemService(AlarmManager::class.java)?.nextAlarmClock?.triggerTime
                if (value != lastAlarm) {
                    lastAlarm = value
                    notifyEvent(ContentFlags.SETTINGS)
                }
            } catch (e: Exception) {
                AppLogger.warnWithException(typeName, "Error getting alarm", e)
            }
        }
    }


}
