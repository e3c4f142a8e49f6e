package org.lansaza.app

import android.os.Bundle
import cc.R
import org.lansaza.config.BuildEnv
import org.lansaza.config.LicenseDebugSettings
import org.lansaza.config.NotificationSettings
import org.lansaza.config.WallpaperSettings
import org.lansaza.config.variants.BuildVariant
import org.lansaza.lib.appsettings.data.AppSettingsEntry
import org.lansaza.lib.appsettings.data.AppSettingsEntryType
import org.lansaza.lib.dialogs.DialogHelper
import org.lansaza.lib.extensions.openUrl
import org.lansaza.lib.extensions.showDialog
import org.lansaza.lib.options.Theme
import org.lansaza.lib.utils.ProxyLauncher
import org.lansaza.lib.utils.RequestCodes

/**
 * Root settings screen. It lists the category entries and opens each category in its own activity.
 */
class AppSettingsActivity : BaseSettingsActivity() {

    companion object {
        /**
         * Taken once from RequestCodes when the companion is first loaded, so it stays fixed for
         * the rest of the process.
         */
        val requestCode: Int = RequestCodes.nextCode()

        /**
         * Only the presence of this extra is checked. Its value is ignored.
         */
        const val NOTIFICATION_EXTRA = "org.lansaza.extra.settings.NOTIFICATION"
    }

    override fun getSettingsKey(): String = "settings"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar(getString(R.string.settings_category_settings))
        // The notification screen is started on top of this one, so pressing back returns to the
        // main settings list.
        if (intent != null && intent.hasExtra(NOTIFICATION_EXTRA)) {
            startActivityOf(NotificationSettingsActivity::class)
        }
    }

    /**
     * Entries appear in the order they are added. Entries tied to a variant or state are either
     * left out entirely or shown disabled.
     */
    override suspend fun loadSettingEntries(): List<AppSettingsEntry> {
        val activity = this
        val entries = mutableListOf<AppSettingsEntry>()

        // Version info
        entries.add(AppSettingsEntry.appSettingsEntry(type = AppSettingsEntryType.SETTINGS_VERSION_INFO) {
            // Rebuilds the whole list, so the conditional notices and enabled flags below are
            // checked again.
            onClick = { reloadSettings() }
        })

        // Notices
        if (BuildEnv.variant() == BuildVariant.full && !ProxyLauncher.hasResetUri(applicationContext)) {
            entries.add(AppSettingsEntry.appSettingsEntry(type = AppSettingsEntryType.SETTINGS_NOTICE) {
                titleRes = R.string.settings_touch_delay_warning
                descriptionRes = R.string.settings_touch_delay_warning_desc
                icon = R.drawable.ic_touch

                onClick = {
                    openUrl(activity, "https://help.example/5secs")
                }
            })
        }
        // The warning is added only if the variant needs it and the app is background restricted
        // at load time. Once the exemption is granted, a reload removes it.
        if (BuildEnv.variant().requiresBatteryWarning()
            && NotificationSettings.isBackgroundRestricted(applicationContext)
        ) {
            entries.add(AppSettingsEntry.appSettingsEntry(type = AppSettingsEntryType.SETTINGS_WARNING) {
                titleRes = R.string.settings_battery_optimization_warning
                descriptionRes = R.string.settings_battery_optimization_warning_desc
                icon = R.drawable.ic_function_bi

                onClick = {
                    if (BuildEnv.hasBatteryExemptionSupport()) {
                        NotificationSettings.requestBatteryOptimizationExemption(activity)
                    } else {
                        activity.showDialog("org.lansaza.DIALOG_BATTERY_OPTIMIZATION")
                    }
                }
            })
        }

        entries.add(AppSettingsEntry.appSettingsEntry(type = AppSettingsEntryType.SETTINGS_DIVIDER))

        // Go Pro
        entries.add(AppSettingsEntry.appSettingsEntry {
            titleRes = R.string.settings_gopro
            descriptionRes = R.string.settings_gopro_desc
            // Shown but disabled while the license debug restriction is on.
            enabled = !LicenseDebugSettings.get(applicationContext).isDebugRestricted
            onClick = {
                openSettingsCategory("settings")
            }
            icon = R.drawable.ic_settings_icon_go_pro
        })

        // Wallpaper picker
        if (BuildEnv.variant() == BuildVariant.full) {
            entries.add(AppSettingsEntry.appSettingsEntry {
                titleRes = R.string.settings_wallpaper_picker
                descriptionRes = R.string.settings_wallpaper_picker_desc
                icon = R.drawable.ic_settings_icon_set_wallpaper

                onClick = {
                    WallpaperSettings.pickWallpaper(activity, 1) {
                        DialogHelper.showMessage(
                            applicationContext,
                            R.string.error,
                            R.string.error_no_wp_support,
                            false
                        )
                    }
                }
                // Disabled while a live wallpaper is already active.
                enabled = !WallpaperSettings.get(applicationContext).isLiveWallpaperActive
            })
        }

        // Theme selector
        entries.add(AppSettingsEntry.appSettingsEntry("settings_theme") {
            titleRes = R.string.settings_theme
            // Shows the current Theme enum stored under the "settings_theme" key.
            value = configProvider.getEnum(key, Theme::class)
            icon = R.drawable.ic_settings_icon_dark_mode
        })

        entries.add(AppSettingsEntry.appSettingsEntry(type = AppSettingsEntryType.SETTINGS_DIVIDER))

        // General settings
        entries.add(AppSettingsEntry.appSettingsEntry {
            titleRes = R.string.settings_general
            icon = R.drawable.ic_settings_icon_general

            onClick = {
                startActivityOf(GeneralSettingsActivity::class)
            }
        })

        // Watch settings
        entries.add(AppSettingsEntry.appSettingsEntry {
            titleRes = R.string.settings_watch
            // Listed in every variant but only usable in the watch variant. The widget entry below
            // follows the same pattern.
            enabled = BuildEnv.variant() == BuildVariant.watch
            icon = R.drawable.ic_watch

            onClick = {
                startActivityOf(WatchSettingsActivity::class)
            }
        })

        // Notifications settings
        entries.add(AppSettingsEntry.appSettingsEntry {
            titleRes = R.string.editor_settings_notification
            enabled = true
            icon = R.drawable.ic_settings_icon_notification_mode

            onClick = {
                startActivityOf(NotificationSettingsActivity::class)
            }
        })

        // Widget settings
        entries.add(AppSettingsEntry.appSettingsEntry {
            titleRes = R.string.preset_variant_widget_name
            enabled = BuildEnv.variant() == BuildVariant.widget
            icon = R.drawable.ic_settings_icon_widget

            onClick = {
                startActivityOf(WidgetSettingsActivity::class)
            }
        })

        // Weather settings
        entries.add(AppSettingsEntry.appSettingsEntry {
            titleRes = R.string.settings_weather
            icon = R.drawable.ic_settings_icon_weather

            onClick = {
                startActivityOf(WeatherSettingsActivity::class)
            }
        })

        // Location settings
        entries.add(AppSettingsEntry.appSettingsEntry {
            titleRes = R.string.settings_location
            icon = R.drawable.ic_settings_icon_location

            onClick = {
                startActivityOf(LocationSettingsActivity::class)
            }
        })

        // Support settings
        entries.add(AppSettingsEntry.appSettingsEntry {
            titleRes = R.string.support
            icon = R.drawable.ic_settings_icon_support

            onClick = {
                startActivityOf(SupportSettingsActivity::class)
            }
        })

        // Remote Editor settings
        entries.add(AppSettingsEntry.appSettingsEntry {
            titleRes = R.string.settings_remote_editor
            icon = R.drawable.ic_global
            // Remote editor and Area 51 entries can be used only in developer builds. The Debug
            // entry needs a debug build.
            enabled = BuildEnv.isDeveloperBuild()
            onClick = {
                startActivityOf(RemoteEditorSettingsActivity::class)
            }
        })

        // Advanced settings
        entries.add(AppSettingsEntry.appSettingsEntry {
            titleRes = R.string.settings_advanced
            icon = R.drawable.ic_settings_icon_advanced

            onClick = {
                startActivityOf(AdvancedSettingsActivity::class)
            }
        })

        // Area 51 Settings
        entries.add(AppSettingsEntry.appSettingsEntry {
            titleRes = R.string.settings_area51
            icon = R.drawable.ic_settings_icon_area51
            enabled = BuildEnv.isDeveloperBuild()

            onClick = {
                startActivityOf(Area51SettingsActivity::class)
            }
        })

        // Debug Settings
        entries.add(AppSettingsEntry.appSettingsEntry {
            // Uses a literal title rather than a string resource.
            title = "Debug"
            icon = R.drawable.ic_settings_icon_bug_report
            enabled = BuildEnv.isDebugBuild()

            onClick = {
                startActivityOf(DebugSettingsActivity::class)
            }
        })

        return entries
    }
}
