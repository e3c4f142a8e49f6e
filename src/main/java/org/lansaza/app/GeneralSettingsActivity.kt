/*
 * Builds the general settings screen as a list of entries, each reading its current value from
 * configProvider when loadSettingEntries runs. Some entries only display a value, while others
 * react to a click by opening another screen, starting the storage picker action, or loading data
 * off the main thread through loadAsync. The calendar and player entries load their data with
 * queryCalendars or queryPlayers, show a multi-choice dialog, and store the chosen values with
 * saveEntryValue. Calendars are stored as a JSON string array of "name@id:id" strings, and players
 * as one comma-separated string.
 */
package org.lansaza.app

import android.net.Uri
import android.os.Bundle
import android.provider.CalendarContract
import androidx.annotation.WorkerThread
import org.lansaza.config.PermissionRegistry
import org.lansaza.lib.appsettings.data.AppSettingsEntry
import org.lansaza.lib.dialogs.ListDialogs
import org.lansaza.lib.extensions.nullIfBlank
import org.lansaza.lib.extensions.startAction
import org.lansaza.lib.options.ClockMode
import org.lansaza.lib.options.DayOfWeek
import org.lansaza.lib.options.Language
import org.lansaza.lib.options.MeasureUnit
import org.lansaza.lib.options.NetworkRefreshRate
import org.lansaza.lib.options.TapFeedback
import org.lansaza.lib.serialization.parseStringArray
import org.lansaza.lib.serialization.toJsonAny
import org.lansaza.lib.utils.PackageUtils
import org.lansaza.lib.utils.ReceiverMapper
import org.lansaza.lib.utils.setupToolbar
import java.util.LinkedList

/**
 * General settings screen.
 */
class GeneralSettingsActivity : BaseSettingsActivity() {

    override val analyticsName = "settings_general"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar(getString(R.string.settings_general))
    }

    /**
     * Only reacts when READ_CALENDAR was among the requested permissions and the calendar
     * permission is now fully granted. In that case it passes the calendars key to
     * notifySettingChanged, and the super call still runs in every case.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (permissions.contains("android.permission.READ_CALENDAR") &&
            PermissionRegistry.calendarPermission.areAllGranted(this)
        ) {
            notifySettingChanged("settings_calendars")
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override suspend fun loadSettingEntries() = listOf(
        AppSettingsEntry.create("settings_locale") {

            titleRes = R.string.settings_locale
            value = configProvider.getEnum(key, Language::class)
            iconDrawableRes = R.drawable.ic_settings_icon_display_language
            clickCallback = {
                startActivityOf(LocaleSettingsActivity::class)
            }
        },
        AppSettingsEntry.create("settings_clockmode") {
            titleRes = R.string.settings_clockmode
            value = configProvider.getEnum(key, ClockMode::class)
            iconDrawableRes = R.drawable.ic_settings_icon_clock_mode
        },
        AppSettingsEntry.create("settings_first_weekday") {
            titleRes = R.string.settings_first_weekday
            value = configProvider.getEnum(key, DayOfWeek::class)
            iconDrawableRes = R.drawable.ic_settings_icon_first_day_of_the_week
        },
        AppSettingsEntry.create("settings_unit") {
            titleRes = R.string.settings_unit
            value = configProvider.getEnum(key, MeasureUnit::class)
            iconDrawableRes = R.drawable.ic_settings_icon_measurement_unit
        },
        AppSettingsEntry.create("settings_calendars") {
            titleRes = R.string.settings_calendars
            iconDrawableRes = R.drawable.ic_settings_icon_calendar_select
            // An empty stored array becomes null, so the summary falls back to the "all calendars"
            // text. For example, ["Work@id:3","Home@id:7"] is shown as "Work, Home".
            val calendarsIds = configProvider.getString(key).parseStringArray().takeIf { it.isNotEmpty() }
            val calendarsDisplay = calendarsIds?.joinToString(", ") { it.split("@id:").first() }
                ?: this@GeneralSettingsActivity.getString(R.string.dialog_calendar_all)
            value = calendarsDisplay

            // Without calendar permission a click only requests it. The user must click again
            // after granting, although onRequestPermissionsResult does notify the calendars key.
            clickCallback = {
                if (PermissionRegistry.calendarPermission.areAllGranted(this@GeneralSettingsActivity)) {
                    // The dialog's values are the full "name@id:id" strings, so the saved
                    // selection keeps the ids and matches the stored array that is passed in as
                    // preselected values.
                    loadAsync(
                        longCall = {
                            queryCalendars()
                        },
                        resultCall = { calendars ->
                            val dialogTitleRes = titleRes
                            val storedValues = configProvider.getString(key).parseStringArray()

                            val labels = calendars.map { calendar ->
                                var label = calendar.split("@id:").first()
                                // Names that appear more than once get their id appended so the
                                // user can tell them apart. For example, two "Personal" calendars
                                // with ids 2 and 5 become "Personal (id:2)" and "Personal (id:5)",
                                // while a unique name stays bare.
                                val labelUsage = calendars.count { it.split("@id:").first() == label }
                                if (labelUsage > 1) {
                                    // Calendar with the same name, include id
                                    label += " (id:${calendar.split("@id:").last()})"
                                }
                                label
                            }
                            ListDialogs.showMultiChoice(
                                this@GeneralSettingsActivity,
                                dialogTitleRes,
                                storedValues,
                                labels,
                                calendars,
                                { result ->
                                    saveEntryValue(this, result.toJsonAny())
                                },
                                R.string.dialog_calendar_all,
                                multiSelect = true
                            )
                        }
                    )
                } else {
                    PermissionRegistry.calendarPermission.requestPermission(this@GeneralSettingsActivity)
                }
            }
        },
        AppSettingsEntry.create("settings_player") {
            titleRes = R.string.settings_player
            value = configProvider.getString(key)
            iconDrawableRes = R.drawable.ic_settings_icon_music_player

            // The stored string is split on commas and blank parts are dropped. Each remaining key
            // is turned into an app label, so "a,,b" gives two labels, and an empty or blank value
            // shows the "automatic" text.
            textSuffix = value?.toString()
                ?.split(",")
                ?.mapNotNull { it.nullIfBlank() }
                ?.takeIf { it.isNotEmpty() }
                ?.joinToString(", ") { PackageUtils.getAppLabelOrDefault(this@GeneralSettingsActivity, it) }
                ?: this@GeneralSettingsActivity.getString(R.string.settings_player_automatic)

            // Each player pair supplies its second element as the label and its first as the
            // stored value. Joining the result with commas keeps the format that the summary and
            // the preselection both split on.
            clickCallback = {
                loadAsync(
                    longCall = {
                        queryPlayers()
                    },
                    resultCall = { players ->

                        val dialogTitleRes = titleRes
                        val storedValues = configProvider.getString(key).split(",").mapNotNull { it.nullIfBlank() }
                        ListDialogs.showMultiChoice(
                            this@GeneralSettingsActivity,
                            dialogTitleRes,
                            storedValues.toTypedArray(),
                            players.map { it.second },
                            players.map { it.first },
                            { result ->
                                saveEntryValue(this, result.joinToString(","))
                            },
                            R.string.settings_player_automatic,
                            multiSelect = true
                        )
                    }
                )
            }
        },
        AppSettingsEntry.create("settings_tapfeedback") {
            titleRes = R.string.settings_tapfeedback
            value = configProvider.getEnum(key, TapFeedback::class)
            iconDrawableRes = R.drawable.ic_settings_icon_tap_feedback
        },
        AppSettingsEntry.create("settings_weather_refresh") {
            titleRes = R.string.settings_weather_refresh
            textPrefixRes = R.string.settings_weather_refresh_desc
            value = configProvider.getEnum(key, NetworkRefreshRate::class)
            iconDrawableRes = R.drawable.ic_settings_icon_network_refresh_rate
        },
        AppSettingsEntry.create("main_storage_uri") {
            titleRes = R.string.settings_main_storage
            textPrefixRes = R.string.settings_main_storage_desc

            // A blank stored URI shows the "none" text. Otherwise only the part of the path after
            // its last colon is shown, so a path of "/tree/primary:Music" shows "Music". If
            // parsing throws or the URI has no path, the text falls back to "none".
            value = configProvider.getString("main_storage_uri").nullIfBlank()
                ?.let { uriString ->
                    try {
                        Uri.parse(uriString).path?.split(':')?.last()
                    } catch (e: Exception) {
                        null
                    }
                }
                ?: this@GeneralSettingsActivity.getString(R.string.action_none)

            iconDrawableRes = R.drawable.ic_folder_move

            // Starts the storage picker action with the extra that lets the user cancel it. The
            // entry's own value is not changed here.
            clickCallback = {
                startAction("org.lansaza.DIALOG_STORAGE_PICKER") {
                    putExtra("org.lansaza.extra.DIALOG_USER_CAN_CANCEL", true)
                }
            }
        }
    )

    @WorkerThread
    private fun queryCalendars(): List<String> {
        // The permission is checked again here because this also runs from loadAsync. Without the
        // permission, or when the query returns a null cursor, the result is an empty list.
        if (PermissionRegistry.calendarPermission.areAllGranted(this@GeneralSettingsActivity)) {
            val uri = CalendarContract.Calendars.CONTENT_URI
            val projection = arrayOf(CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME)
            return contentResolver
                .query(uri, projection, null, null, null)
                ?.use { cursor ->
                    // Each entry is "<display name>@id:<calendar id>"
                    LinkedList<String>().apply {
                        while (cursor.moveToNext()) {
                            // Column indexes follow the projection order, so 0 is the calendar id
                            // and 1 is the display name. A blank or missing name is replaced with
                            // "Unknown".
                            add("${cursor.getString(1).nullIfBlank() ?: "Unknown"}@id:${cursor.getString(0)}")
                        }
                    }
                }
                ?: emptyList()
        }
        return emptyList()
    }

    @WorkerThread
    private fun queryPlayers(): List<Pair<String, String>> {
        // Copies each map entry into a pair of key and value, in the map's own iteration order.
        // The list is sized from the map's size up front.
        val players = ReceiverMapper.getReceiverMap(this)
        return ArrayList<Pair<String, String>>(players.size).apply {
            for (it in players) {
                add(Pair(it.key, it.value))
            }
        }
    }


}
