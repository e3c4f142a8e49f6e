/*
 * Builds the top-level settings screen as an ordered list of entries. onCreate sets the toolbar
 * and, when the launching intent carries NOTIFICATION_EXTRA, opens the notification settings
 * screen at once. loadSettingEntries is called by the base class and adds entries in display
 * order: version info, then optional notices, a divider, the pro, wallpaper and theme rows,
 * another divider, and rows that open sub-screens. The notice, warning and wallpaper rows are left
 * out entirely when their conditions fail. Most navigation rows are always added but are disabled
 * through entryEnabled depending on build type, variant or runtime environment.
 */
package org.lansaza.app

import android.os.Bundle
import cc.R
import org.lansaza.config.BuildEnv
import org.lansaza.config.LicenseDebugSettings
import org.lansaza.config.NotificationSettings
import org.lansaza.config.WallpaperSettings
import org.lansaza.config.variants.AppVariant
import org.lansaza.lib.AppEnvironment
import org.lansaza.lib.KEnvType
import org.lansaza.lib.appsettings.data.AppSettingsEntry
import org.lansaza.lib.appsettings.data.AppSettingsEntryType
import org.lansaza.lib.ApiUtils
import android.content.Intent
import org.lansaza.lib.extensions.openUri
import org.lansaza.lib.extensions.startActivitySafely
import org.lansaza.lib.options.Theme
import org.lansaza.lib.utils.ProxyLauncher
import org.lansaza.lib.utils.setupToolbar
import org.lansaza.lib.utils.RequestCodes

class AppSettingsActivity : BaseSettingsActivity() {

    companion object {
        /**
         * Taken from RequestCodes.nextCode() once, when the companion object is initialised, so it
         * keeps the same value for as long as the class stays loaded.
         */
        val requestCode: Int = RequestCodes.nextCode()

        /**
         * Only the presence of this extra is checked; its value is never read.
         */
        const val NOTIFICATION_EXTRA = "org.lansaza.extra.settings.NOTIFICATION"
    }

    override val analyticsName = "settings"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar(getString(R.string.settings_category_settings))
        // The null check covers activities started without an intent. This activity is not
        // finished here, so the sub-screen opens on top of it.
        if (intent != null && intent.hasExtra(NOTIFICATION_EXTRA)) {
            startActivityOf(NotificationSettingsActivity::class)
        }
    }

    override suspend fun loadSettingEntries(): List<AppSettingsEntry> {
        // Inside each create block the receiver is the entry being built, since its properties are
        // set without qualification. Capturing the activity by name lets the click callbacks reach
        // activity methods unambiguously.
        val activity = this
        val entries = mutableListOf<AppSettingsEntry>()

        // Version info
        entries.add(AppSettingsEntry.create(type = AppSettingsEntryType.SETTINGS_VERSION_INFO) {
            clickCallback = { reloadSettings() }
        })

        // Notices
        if (BuildEnv.variant() == AppVariant.klwpVariant && !ProxyLauncher.hasResetUri(applicationContext)) {
            entries.add(AppSettingsEntry.create(type = AppSettingsEntryType.SETTINGS_NOTICE) {
                titleRes = R.string.settings_touch_delay_warning
                textPrefixRes = R.string.settings_touch_delay_warning_desc
                iconDrawableRes = R.drawable.ic_touch

                clickCallback = {
                    activity.openUri("https://help.example/5secs")
                }
            })
        }
        // The warning appears only when the build requires a foreground notification and the
        // system also reports background restriction for the app. If either check is false, the
        // entry is not added.
        if (BuildEnv.isForegroundNotificationRequired()
            && NotificationSettings.isBackgroundRestricted(applicationContext)
        ) {
            entries.add(AppSettingsEntry.create(type = AppSettingsEntryType.SETTINGS_WARNING) {
                titleRes = R.string.settings_battery_optimization_warning
                textPrefixRes = R.string.settings_battery_optimization_warning_desc
                iconDrawableRes = R.drawable.ic_function_bi

                // The callback checks support when it is tapped, not when the list is loaded. If
                // direct exemption requests are unsupported, it sends an intent with a custom
                // dialog action through startActivitySafely.
                clickCallback = {
                    if (BuildEnv.hasBatteryExemptionSupport()) {
                        NotificationSettings.requestBatteryOptimizationExemption(activity)
                    } else {
                        activity.startActivitySafely(Intent("org.lansaza.DIALOG_BATTERY_OPTIMIZATION"))
                    }
                }
            })
        }

        entries.add(AppSettingsEntry.create(type = AppSettingsEntryType.SETTINGS_DIVIDER))

        // Go Pro
        entries.add(AppSettingsEntry.create {
            titleRes = R.string.settings_gopro
            textPrefixRes = R.string.settings_gopro_desc
            // This row is disabled whenever the license debug settings report a debug restriction,
            // and enabled otherwise.
            entryEnabled = !LicenseDebugSettings.get(applicationContext).isDebugRestricted()
            clickCallback = {
                openPayWall()
            }
            iconDrawableRes = R.drawable.ic_settings_icon_go_pro
        })

        // Wallpaper picker
        if (BuildEnv.variant() == AppVariant.klwpVariant) {
            entries.add(AppSettingsEntry.create {
                titleRes = R.string.settings_wallpaper_picker
                textPrefixRes = R.string.settings_wallpaper_picker_desc
                iconDrawableRes = R.drawable.ic_settings_icon_set_wallpaper

                clickCallback = {
                    WallpaperSettings.openWallpaperPicker(activity, 1) {
                        ApiUtils.showMessage(
                            applicationContext,
                            R.string.error_no_wp_support
                        )
                    }
                }
                // The picker row is disabled while a live wallpaper is already active. The value
                // is read once per load, so it only updates when the list is rebuilt.
                entryEnabled = !WallpaperSettings.get(applicationContext).isLiveWallpaperActive
            })
        }

        // Theme selector
        entries.add(AppSettingsEntry.create("settings_theme") {
            titleRes = R.string.settings_theme
            value = configProvider.getEnum(key, Theme::class)
            iconDrawableRes = R.drawable.ic_settings_icon_dark_mode
        })

        entries.add(AppSettingsEntry.create(type = AppSettingsEntryType.SETTINGS_DIVIDER))

        // General settings
        entries.add(AppSettingsEntry.create {
            titleRes = R.string.settings_general
            iconDrawableRes = R.drawable.ic_settings_icon_general

            clickCallback = {
                startActivityOf(GeneralSettingsActivity::class)
            }
        })

        // Watch settings
        entries.add(AppSettingsEntry.create {
            titleRes = R.string.settings_watch
            // Enabled only when the runtime environment is WATCHFACE; otherwise the row is shown
            // greyed out.
            entryEnabled = AppEnvironment.getEnvType() == KEnvType.WATCHFACE
            iconDrawableRes = R.drawable.ic_watch

            clickCallback = {
                startActivityOf(WatchSettingsActivity::class)
            }
        })

        // Notifications settings
        entries.add(AppSettingsEntry.create {
            titleRes = R.string.editor_settings_notification
            // The only sub-screen row that is explicitly enabled without any condition.
            entryEnabled = true
            iconDrawableRes = R.drawable.ic_settings_icon_notification_mode

            clickCallback = {
                startActivityOf(NotificationSettingsActivity::class)
            }
        })

        // Widget settings
        entries.add(AppSettingsEntry.create {
            titleRes = R.string.preset_variant_widget_name
            // Enabled only for the kwgt variant.
            entryEnabled = BuildEnv.variant() == AppVariant.kwgtVariant
            iconDrawableRes = R.drawable.ic_settings_icon_widget

            clickCallback = {
                startActivityOf(WidgetSettingsActivity::class)
            }
        })

        // Weather settings
        entries.add(AppSettingsEntry.create {
            titleRes = R.string.settings_weather
            iconDrawableRes = R.drawable.ic_settings_icon_weather

            clickCallback = {
                startActivityOf(WeatherSettingsActivity::class)
            }
        })

        // Location settings
        entries.add(AppSettingsEntry.create {
            titleRes = R.string.settings_location
            iconDrawableRes = R.drawable.ic_settings_icon_location

            clickCallback = {
                startActivityOf(LocationSettingsActivity::class)
            }
        })

        // Support settings
        entries.add(AppSettingsEntry.create {
            titleRes = R.string.support
            iconDrawableRes = R.drawable.ic_settings_icon_support

            clickCallback = {
                startActivityOf(SupportSettingsActivity::class)
            }
        })

        // Remote Editor settings
        entries.add(AppSettingsEntry.create {
            titleRes = R.string.settings_remote_editor
            iconDrawableRes = R.drawable.ic_global
            // This row and the Area 51 row are enabled only in developer builds.
            entryEnabled = BuildEnv.isDeveloperBuild()
            clickCallback = {
                startActivityOf(RemoteEditorSettingsActivity::class)
            }
        })

        // Advanced settings
        entries.add(AppSettingsEntry.create {
            titleRes = R.string.settings_advanced
            iconDrawableRes = R.drawable.ic_settings_icon_advanced

            clickCallback = {
                startActivityOf(AdvancedSettingsActivity::class)
            }
        })

        // Area 51 Settings
        entries.add(AppSettingsEntry.create {
            titleRes = R.string.settings_area51
            iconDrawableRes = R.drawable.ic_settings_icon_area51
            entryEnabled = BuildEnv.isDeveloperBuild()

            clickCallback = {
                startActivityOf(Area51SettingsActivity::class)
            }
        })

        // Debug Settings
        entries.add(AppSettingsEntry.create {
            // A literal title rather than a string resource, so it is not localised. The row is
            // enabled only in debug builds.
            titleString = "Debug"
            iconDrawableRes = R.drawable.ic_settings_icon_bug_report
            entryEnabled = BuildEnv.isDebugBuild()

            clickCallback = {
                startActivityOf(DebugSettingsActivity::class)
            }
        })

        // The order of the add calls above is the order in which entries appear on screen.
        return entries
    }
}
