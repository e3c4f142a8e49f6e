/*
 * Holds notification preferences and device-state checks that decide whether the app shows its
 * foreground notification. notifyMode and notifyVisibility are parsed once and cached until
 * onSettingsChanged clears them, while the refresh intervals are parsed on every read. notifyMode
 * calls the companion's needsBatteryExemption, so a stored DISABLED becomes AUTO where the battery
 * state calls for an exemption. isNotificationAllowed then combines the mode, the platform
 * version, BuildEnv and the debug switch into one answer.
 */
package org.lansaza.config

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.widget.Toast
import org.lansaza.config.provider.ConfigStore
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.options.NetworkRefreshRate
import org.lansaza.lib.options.NotifyMode
import org.lansaza.lib.options.NotifyVisibility
import org.lansaza.lib.utils.LazyValue
import java.util.Locale

/**
 * Provides access to the current [NotificationSettings] from a [ConfigStore]
 *
 * @property timeoutMillis the timeout in milliseconds
 * @property notificationTag the notification tag
 * @property processServiceName the name of the service process
 *
 */
class NotificationSettings private constructor(context: Context) : ConfigStore(context, true) {

    val timeoutMillis: Int = 1000 * 15
    /**
     * Locale.US keeps the tag independent of the device locale; for a package com.example.app the
     * tag is com.example.app.notification.
     */
    val notificationTag: String = String.format(Locale.US, "%s.notification", this.context.packageName)
    val processServiceName: String by lazy { this.context.getString(R.string.process_service) }
    val defaultRefreshMillis: Long
        get() = 15 * 60 * 1000L
    /**
     * This value is parsed on every read and never cached. A missing or empty value becomes
     * "M120". A name that NetworkRefreshRate does not know is logged and replaced by 7,200,000 ms
     * (120 minutes).
     */
    val weatherRefreshMillis: Long
        get() {
            val value = getString(refreshKey, "M120").ifEmpty { null } ?: "M120"
            return try {
                NetworkRefreshRate.valueOf(value).getRefreshInMillis().toLong()
            } catch (e: IllegalArgumentException) {
                Logger.warning(logTag(), "Invalid network refresh rate $value, returning default")
                120 * 60 * 1000L
            }
        }

    /**
     * ALWAYS returns true at once. DISABLED gives false before API 28, and from API 28 on it gives
     * whatever BuildEnv.isForegroundNotificationRequired() returns. Any other mode returns true in
     * a debug build with the always-foreground switch on, and otherwise returns
     * isNotificationSupported(). notifyMode has already turned DISABLED into AUTO when
     * needsBatteryExemption holds, so that case reaches the last branch.
     */
    fun isNotificationAllowed(): Boolean {
        if (notifyMode == NotifyMode.ALWAYS) {
            return true
        } else if (notifyMode == NotifyMode.DISABLED) {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                BuildEnv.isForegroundNotificationRequired()
            } else {
                false
            }
        }

        return if (BuildEnv.isDebug() && DebugSettings.get(context).isAlwaysForeground) {
            true
        } else isNotificationSupported()
    }

    fun isNotificationSupported() : Boolean {
        return BuildEnv.isForegroundNotificationRequired()
    }

    /**
     * Only the two enum caches are reset; the refresh getters read the store each time and need no
     * reset.
     */
    override fun onSettingsChanged() {
        cachedNotifyMode = null
        cachedNotifyVisibility = null
    }

    /**
     * The chosen mode is cached together with any change from DISABLED to AUTO. A later change in
     * battery optimization therefore shows only after onSettingsChanged clears the cache. A stored
     * name that NotifyMode does not know is logged and becomes AUTO.
     */
    val notifyMode: org.lansaza.lib.options.NotifyMode
        get() {
            if (cachedNotifyMode == null) {
                var mode = NotifyMode.AUTO
                val value = getString(modeKey, mode.toString())
                try {
                    mode = NotifyMode.valueOf(value)
                    // Don't allow disabling the service on devices that might restrict it
                    if (mode == NotifyMode.DISABLED
                        && needsBatteryExemption(context)
                    ) {
                        mode = NotifyMode.AUTO
                    }
                } catch (e: Exception) {
                    Logger.warning(
                        logTag(),
                        "Unable to get notify mode setting"
                    )
                    mode = NotifyMode.AUTO
                }
                cachedNotifyMode = mode
            }
            return cachedNotifyMode ?: NotifyMode.AUTO
        }
    private var cachedNotifyMode: NotifyMode? = null
    /**
     * This value is parsed once and cached like notifyMode. It becomes HIDE_ON_LOCK_SCREEN both
     * when nothing is stored and when the stored name is unknown.
     */
    val notifyVisibility: org.lansaza.lib.options.NotifyVisibility
        get() {
            if (cachedNotifyVisibility == null) {
                val value =
                    getString(visibilityKey, NotifyVisibility.HIDE_ON_LOCK_SCREEN.toString())
                try {
                    cachedNotifyVisibility =
                        NotifyVisibility.valueOf(value)
                } catch (e: Exception) {
                    Logger.warning(
                        logTag(),
                        "Unable to get notify visibility setting"
                    )
                    cachedNotifyVisibility = NotifyVisibility.HIDE_ON_LOCK_SCREEN
                }
            }
            return cachedNotifyVisibility ?: NotifyVisibility.HIDE_ON_LOCK_SCREEN
        }
    private var cachedNotifyVisibility: NotifyVisibility? = null

    companion object : LazyValue<NotificationSettings, Context>(::NotificationSettings) {

        const val flagValue = 1
        const val modeKey = "settings_notifymode"
        const val visibilityKey = "settings_notifyvisibility"
        const val refreshKey = "settings_weather_refresh"

        private fun createBatterySettingsIntent(): Intent {
            return Intent().apply {
                action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
            }
        }

        /**
         * From API 28 on, when BuildEnv says the app cannot request the exemption, the system's
         * background-restriction flag decides. Otherwise, and whenever the check throws, the
         * result is whether battery optimization applies to this package.
         */
        fun isBackgroundRestricted(context: Context): Boolean {
            try {
                val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !BuildEnv.canRequestIgnoreBatteryOptimizations()) {
                    manager.isBackgroundRestricted
                } else {
                    isBatteryOptimizationEnabled(context)
                }
            } catch (e: Exception) {
                Logger.error(logTag(), "Unable to check background restriction settings", e)
                return isBatteryOptimizationEnabled(context)
            }
        }

        @JvmStatic
        fun isBatteryOptimizationEnabled(context: Context): Boolean {
            try {
                val pwrm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                val name = context.packageName
                return !pwrm.isIgnoringBatteryOptimizations(name)
            } catch (e: Exception) {
                Logger.error(logTag(), "Unable to check battery optimization settings", e)
                return false
            }
        }

        @JvmStatic
        fun isNotificationListenerEnabled(context: Context): Boolean {
            val pkgName = context.packageName
            val flat =
                Settings.Secure.getString(context.contentResolver, "enabled_notification_listeners")
            return if (flat != null) {
                flat.contains(pkgName)
            } else true
        }

        @JvmStatic
        fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
            return try {
                val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (serviceClass.name == service.service.className) {
                        return true
                    }
                }
                false
            } catch (e: Exception) {
                Logger.error(logTag(), "Unable to check if service is running", e)
                false
            }
        }

        @JvmStatic
        fun needsBatteryExemption(context: Context): Boolean {
            return if (!BuildEnv.isForegroundNotificationRequired()) {
                false
            } else {
                isBatteryOptimizationEnabled(context)
                        || android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
            }
        }

        @SuppressLint("BatteryLife")
        fun requestBatteryOptimizationExemption(context: Context) {
            try {
                if (BuildEnv.canRequestIgnoreBatteryOptimizations()) {
                    context.startActivity(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
                        data = Uri.parse("package:${context.packageName}")
                    })
                } else {
                    context.startActivity(createBatterySettingsIntent())
                    Toast.makeText(
                        context,
                        R.string.notification_disable_optimization,
                        Toast.LENGTH_LONG
                    ).show()
                }
            } catch (e: ActivityNotFoundException) {
                Logger.debug(logTag(), "Unable to open Android Battery Optimization Settings", e)
                Toast.makeText(context, e.localizedMessage, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
