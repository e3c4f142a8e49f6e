/*
 * Shows the app's settings as a RecyclerView list of SettingItem objects and routes system
 * callbacks back to those items. createSettingItems fills settingItems through addSettingItem,
 * which numbers any item without an order, and reloadSettingItems clears, rebuilds, sorts and
 * hands the list to the adapter. This happens on creation and on every license change. The
 * notification-mode config value is kept in line with the system notification channel on API 28
 * and up, and with foreground-service ability on API 26–27, before the list is built and on every
 * resume. Activity results, permission grants and config-change broadcasts are passed to the
 * matching item or trigger a list refresh.
 */
package org.lansaza.lib.settings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import b.a.a.l
import b.h.a.b.a.a_2
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import org.lansaza.app.LicenseActivity
import org.lansaza.billing.LicenseState
import org.lansaza.config.BillingConfig
import org.lansaza.lib.KConfig
import org.lansaza.lib.KEditorEnv
import org.lansaza.lib.KEnv
import org.lansaza.lib.R
import org.lansaza.lib.dialogs.CustomDialogView
import org.lansaza.lib.options.ClockMode
import org.lansaza.lib.options.DayOfWeek
import org.lansaza.lib.options.Language
import org.lansaza.lib.options.LocationMode
import org.lansaza.lib.options.MeasureUnit
import org.lansaza.lib.options.NotifyMode
import org.lansaza.lib.options.NotifyVisibility
import org.lansaza.lib.options.TapFeedback
import org.lansaza.lib.options.Theme
import org.lansaza.lib.options.WeatherRefreshRate
import org.lansaza.lib.options.WeatherSource
import org.lansaza.lib.permission.Permission
import org.lansaza.lib.settings.preference.AuthenticateSettingItem
import org.lansaza.lib.settings.preference.CalendarSettingItem
import org.lansaza.lib.settings.preference.CategorySettingItem
import org.lansaza.lib.settings.preference.CheckSettingItem
import org.lansaza.lib.settings.preference.CrashSettingItem
import org.lansaza.lib.settings.preference.DebugDumpSettingItem
import org.lansaza.lib.settings.preference.EnumListSettingItem
import org.lansaza.lib.settings.preference.ListSettingItem
import org.lansaza.lib.settings.preference.LocationSettingItem
import org.lansaza.lib.settings.preference.MusicPlayerSettingItem
import org.lansaza.lib.settings.preference.SettingItem
import org.lansaza.lib.settings.preference.VolatileSettingItem
import org.lansaza.lib.settings.preference.WeatherProviderSettingItem
import org.lansaza.lib.settings.preference.WeatherUpdateSettingItem
import org.lansaza.lib.utils.AnalyticsHelper
import org.lansaza.lib.utils.NotificationHelper
import org.lansaza.lib.utils.ServiceHelper
import org.lansaza.lib.utils.UniqueStaticID
import java.util.LinkedList

/**
 * Subclasses can override createSettingItems to add their own items through addSettingItem, and
 * can use findItemOrderByKey to place them relative to the built-in ones.
 */
abstract class SettingsActivity : LicenseActivity() {

    private val adapter = a_2<SettingItem>()
    /**
     * Rebuilt from scratch by reloadSettingItems. Its order after sorting is the order that
     * onActivityResult, onRequestPermissionsResult and findItemOrderByKey search in.
     */
    private val settingItems = LinkedList<SettingItem>()
    /**
     * Registered only between onResume and onPause.
     */
    private val configChangeReceiver = ConfigChangeReceiver()

    /**
     * Built lazily, so the same instance is reused on every reload and by the notification extra
     * in onCreate. addSettingItem does not reassign an order it already carries, so it keeps the
     * order from its first pass.
     */
    private val notificationModeItem: SettingItem by lazy {
        EnumListSettingItem("settings_notifymode")
                .buildSummary(this, NotifyMode::class.java.name)
                .setFilter(createSelectionFilter())
                .setIcon(CommunityMaterial.Icon.cmd_notification_clear_all)
                .setTitle(R.string.settings_notifymode)
    }

    /**
     * Ensure notification modes matches/depends on notification channel settings
     */
    private fun syncNotificationMode() {
        // A missing key reads as "", which never equals DISABLED, so it is treated like an active
        // mode.
        val config = KConfig.getInstance(this)
        val mode = config.getString("settings_notifymode", "")
        // From API 28 the channel's enabled state wins. DISABLED with an enabled channel becomes
        // AUTO, and any other mode with a disabled channel becomes DISABLED. Matching states are
        // left alone.
        if (KEnv.hasApi(Build.VERSION_CODES.P)) {
            val enabled = NotificationHelper.isChannelEnabled(this, config.getNotificationChannelId())
            if (NotifyMode.DISABLED.toString().equals(mode, ignoreCase = true) && enabled) {
                // Channel is enabled, but mode is disabled, set back to auto
                config.setString("settings_notifymode", NotifyMode.AUTO.toString())
            } else if (!NotifyMode.DISABLED.toString().equals(mode, ignoreCase = true) && !enabled) {
                // Channel disabled, disable in config as well
                config.setString("settings_notifymode", NotifyMode.DISABLED.toString())
            }
        } else if (KEnv.hasApi(Build.VERSION_CODES.O)) {
            // On API 26–27 only one direction is corrected: DISABLED goes back to AUTO when the
            // config says a foreground service can run. Below API 26 nothing changes.
            if (NotifyMode.DISABLED.toString().equals(mode, ignoreCase = true)
                    && config.canRunForegroundService()){
                config.setString("settings_notifymode", NotifyMode.AUTO.toString())
            }
        }
    }

    /**
     * Creates the selection filter for notification mode
     */
    private fun createSelectionFilter(): ListSettingItem.SelectionFilter? {
        // The filter type depends on the API level, and below API 26 no filter is returned at all.
        val config = KConfig.getInstance(this)
        when {
            // This filter always accepts the choice, but when it contradicts the channel it opens
            // the system channel settings. The user changes the channel there, and
            // syncNotificationMode in onResume then brings the config in line.
            KEnv.hasApi(Build.VERSION_CODES.P) -> return object : ListSettingItem.SelectionFilter {
                override fun accept(selectionId: Int): Boolean {
                    val channelId = config.getNotificationChannelId()
                    val enabled = NotificationHelper.isChannelEnabled(this@SettingsActivity, channelId)
                    // selectionId is treated as a NotifyMode ordinal. Example: the channel is
                    // enabled and the user picks DISABLED, or the channel is disabled and the user
                    // picks another mode; both open channel settings.
                    if (NotifyMode.DISABLED.ordinal == selectionId && enabled || NotifyMode.DISABLED.ordinal != selectionId && !enabled) {
                        NotificationHelper.openChannelSettings(this@SettingsActivity)
                    }
                    return true
                }
            }
            // On API 26–27 choosing DISABLED is refused (returns false) and the
            // battery-optimization dialog is shown, but only when ServiceHelper says to warn.
            // Every other choice is accepted.
            KEnv.hasApi(Build.VERSION_CODES.O) -> return object : ListSettingItem.SelectionFilter {
                override fun accept(selectionId: Int): Boolean {
                    if (NotifyMode.DISABLED.ordinal == selectionId
                            && ServiceHelper.shouldWarnBatteryOptimization(this@SettingsActivity)) {
                        showBatteryOptimizationDialog()
                        return false
                    }
                    return true
                }
            }
            else -> return null
        }
    }

    /**
     * Clearing first keeps a rebuild from adding items twice. Sorting runs after all items exist
     * because sort() relies on SettingItem's own comparison, which covers items added by
     * subclasses too.
     */
    private fun reloadSettingItems() {
        settingItems.clear()
        createSettingItems()
        settingItems.sort()
        adapter.o()
        adapter.a(settingItems)
    }

    /**
     * The message joins the warning text and the how-to text with a new line between them. The
     * actions open battery-optimization settings or an explanatory web page.
     */
    private fun showBatteryOptimizationDialog() {
        val view = CustomDialogView(this)
                .appendText(R.string.dialog_optimization_enabled_warning).appendNewLine()
                .appendText(R.string.dialog_optimization_disable_howto)
        val builder = l
                .a_2(this)
                .f(R.string.dialog_warning_title)
                .a(view, false)
                .c(android.R.string.cancel)
                .d(R.string.action_more_info)
                .e(R.string.open_battery_optimization_settings)
                .c(android.R.string.cancel)
                .d { _, _ ->
                    ServiceHelper.openBatteryOptimizationSettings(this)
                }
                .c { _, _ ->
                    KEditorEnv.openUrl(this, "https://docs.example/battery")
                }
        builder.d()
    }


    /**
     * Method invoked on activity creation to create the list of setting items.
     */
    protected open fun createSettingItems() {

        // ----------------

        if (!BillingConfig.getInstance(this).isPro()) {
            // Only shown to non-pro users. The explicit order Int.MIN_VALUE is the lowest Int, so
            // addSettingItem leaves it as is.
            addSettingItem(VolatileSettingItem("gopro")
                    .setAction { startPurchase() }
                    .setIcon(CommunityMaterial.Icon.cmd_emoticon_cool)
                    .setTitle(R.string.settings_gopro)
                    .setPrefix(R.string.settings_gopro_desc)
                    .setOrder(Int.MIN_VALUE))
        }

        // ----------------

        addSettingItem(EnumListSettingItem("settings_theme")
                .buildSummary(this, Theme::class.java.name)
                .setIcon(CommunityMaterial.Icon.cmd_theme_light_dark)
                .setTitle(R.string.settings_theme))

        // ----------------

        if (KEnv.hasApi(Build.VERSION_CODES.M)) {
            // Android 6+
            addSettingItem(CategorySettingItem()
                    .setTitle(R.string.settings_notification))

            // Runs before the mode item is added so that the visibility check just below reads the
            // corrected mode.
            syncNotificationMode()
            addSettingItem(notificationModeItem)
            // The visibility item appears only while the mode is not DISABLED (compared ignoring
            // case). Changing the mode therefore changes the list only on the next rebuild.
            if (!KConfig.getInstance(this).getString("settings_notifymode")
                            .equals(NotifyMode.DISABLED.toString(), ignoreCase = true)) {
                addSettingItem(EnumListSettingItem("settings_notifyvisibility")
                        .buildSummary(this, NotifyVisibility::class.java.name)
                        .setIcon(CommunityMaterial.Icon.cmd_flash_red_eye)
                        .setTitle(R.string.settings_notifyvisibility))
            }
        }

        // ----------------

        addSettingItem(CategorySettingItem()
                .setTitle(R.string.settings_main))

        // ----------------
        addSettingItem(EnumListSettingItem("settings_clockmode")
                .buildSummary(this, ClockMode::class.java.name)
                .setIcon(CommunityMaterial.Icon.cmd_clock)
                .setTitle(R.string.settings_clockmode))

        // ----------------
        addSettingItem(EnumListSettingItem("settings_first_weekday")
                .buildSummary(this, DayOfWeek::class.java.name)
                .setIcon(CommunityMaterial.Icon.cmd_calendar_today)
                .setTitle(R.string.settings_first_weekday))

        // Calendars
        addSettingItem(CalendarSettingItem("settings_calendars")
                .setPermissions(*Permission.CALENDAR.permissions)
                .setIcon(CommunityMaterial.Icon.cmd_calendar_multiple_check)
                .setTitle(R.string.settings_calendars))

        // ----------------

        addSettingItem(EnumListSettingItem("settings_locale")
                .buildSummary(this, Language::class.java.name)
                .setIcon(CommunityMaterial.Icon.cmd_flag)
                .setTitle(R.string.settings_locale))

        // ----------------

        addSettingItem(MusicPlayerSettingItem("settings_player")
                .setIcon(CommunityMaterial.Icon.cmd_headset)
                .setTitle(R.string.settings_player))

        // ----------------

        addSettingItem(EnumListSettingItem("settings_tapfeedback")
                .buildSummary(this, TapFeedback::class.java.name)
                .setIcon(CommunityMaterial.Icon.cmd_vibrate)
                .setTitle(R.string.settings_tapfeedback))


        // Weather Refresh
        addSettingItem(EnumListSettingItem("settings_weather_refresh")
                .buildSummary(this, WeatherRefreshRate::class.java.name)
                .setIcon(CommunityMaterial.Icon.cmd_timelapse)
                .setTitle(R.string.settings_weather_refresh)
                .setPrefix(R.string.settings_weather_refresh_desc))

        // ----------------

        addSettingItem(CategorySettingItem()
                .setTitle(R.string.settings_weather))

        // ----------------
        // Weather provider
        addSettingItem(WeatherProviderSettingItem("settings_weather_provider")
                .buildSummary(this, WeatherSource::class.java.name)
                .setIcon(CommunityMaterial.Icon.cmd_umbrella)
                .setTitle(R.string.settings_weather_provider)
                .setPrefix(R.string.settings_weather_provider_desc))

        // Weather user unit
        addSettingItem(EnumListSettingItem("settings_unit")
                .buildSummary(this, MeasureUnit::class.java.name)
                .setIcon(CommunityMaterial.Icon.cmd_temperature_celsius)
                .setTitle(R.string.settings_unit))

        // Weather Update
        addSettingItem(WeatherUpdateSettingItem("settings_weather_update")
                .setIcon(CommunityMaterial.Icon.cmd_refresh)
                .setTitle(R.string.settings_weather_update)
                .setPrefix(R.string.settings_weather_update_desc))

        // ----------------

        addSettingItem(CategorySettingItem()
                .setTitle(R.string.settings_location))

        // Location
        addSettingItem(EnumListSettingItem("settings_locationmode")
                .buildSummary(this, LocationMode::class.java.name)
                .setIcon(CommunityMaterial.Icon.cmd_crosshairs_gps)
                .setTitle(R.string.settings_locationmode)
                .setPrefix(R.string.settings_locationmode_desc))

        // Four location items share one key and are told apart by index 0–3. Only the primary one
        // (0) allows automatic location, and only the alternates allow the current location.
        addSettingItem(LocationSettingItem("settings_location", 0)
                .setAllowAutomatic(true)
                .setAllowCurrent(false)
                .setIcon(CommunityMaterial.Icon.cmd_map_marker)
                .setTitle(R.string.option_location_primary))

        addSettingItem(LocationSettingItem("settings_location", 1)
                .setAllowAutomatic(false)
                .setAllowCurrent(true)
                .setIcon(CommunityMaterial.Icon.cmd_domain)
                .setTitle(R.string.option_location_alt1))

        addSettingItem(LocationSettingItem("settings_location", 2)
                .setAllowAutomatic(false)
                .setAllowCurrent(true)
                .setIcon(CommunityMaterial.Icon.cmd_terrain)
                .setTitle(R.string.option_location_alt2))

        addSettingItem(LocationSettingItem("settings_location", 3)
                .setAllowAutomatic(false)
                .setAllowCurrent(true)
                .setIcon(CommunityMaterial.Icon.cmd_city)
                .setTitle(R.string.option_location_alt3))


        // ----------------

        addSettingItem(CategorySettingItem()
                .setTitle(R.string.settings_kb))

        // Translations
        addSettingItem(VolatileSettingItem("translations")
                .setAction { KEditorEnv.openUrl(this, "https://docs.example/translate") }
                .setIcon(CommunityMaterial.Icon.cmd_translate)
                .setTitle(R.string.settings_translations)
                .setPrefix(R.string.settings_translations_desc))

        // Rate us
        addSettingItem(VolatileSettingItem("rate")
                .setAction { KEditorEnv.rateApp(this) }
                .setIcon(CommunityMaterial.Icon.cmd_heart)
                .setTitle(R.string.settings_rate)
                .setPrefix(R.string.settings_rate_desc))

        // Changelog
        addSettingItem(VolatileSettingItem("changelog")
                .setAction {
                    // An explicit action limited to this app's own package, asking the intro
                    // screen to show the changelog.
                    val intro = Intent("org.lansaza.APP_INTRO")
                    intro.setPackage(getPackageName())
                    intro.putExtra("org.lansaza.intro.SHOW_CHANGELOG", true)
                    // Request code 1. The result reaches onActivityResult, which offers it to each
                    // item in turn.
                    startActivityForResult(intro, 1)
                }
                .setIcon(CommunityMaterial.Icon.cmd_clipboard_text)
                .setTitle(R.string.dialog_changelog_title)
                .setPrefix(R.string.dialog_changelog_desc)
        )

        // ----------------

        addSettingItem(CategorySettingItem()
                .setTitle(R.string.settings_advanced))

        // Login
        addSettingItem(AuthenticateSettingItem("settings_login")
                .setIcon(CommunityMaterial.Icon.cmd_account_card_details)
                .setTitle(R.string.settings_login))

        // Dump
        addSettingItem(DebugDumpSettingItem("settings_debug_dump")
                .setIcon(CommunityMaterial.Icon.cmd_bug)
                .setTitle(R.string.settings_dump)
                .setPrefix(R.string.settings_dump_desc))

        // ----------------
        if (KEnv.isDebug()) {

            // Debug-only section. Within this method's own items, automatic orders reach at most
            // 310 (31 items precede the debug checks), so the explicit 998 and 999 place these
            // checks after them.
            addSettingItem(CategorySettingItem()
                    .setTitle("Debug"))

            addSettingItem(CheckSettingItem("settings_debug_low_memory")
                    .setIcon(CommunityMaterial.Icon.cmd_memory)
                    .setTitle("Always free memory")
                    .setPrefix("Always consider a low memory situation")
                    .setOrder(998))

            addSettingItem(CheckSettingItem("settings_always_foreground")
                    .setIcon(CommunityMaterial.Icon.cmd_server_remove)
                    .setTitle("Always foreground")
                    .setPrefix("Always run in foreground even when not needed")
                    .setOrder(999))

            addSettingItem(CheckSettingItem("settings_debug_is_not_pro")
                    .setIcon(CommunityMaterial.Icon.cmd_candycane)
                    .setTitle("Show pro ads")
                    .setPrefix("Ignore PRO key or anything else and show as free version")
                    .setOrder(999))

            addSettingItem(CheckSettingItem("settings_always_kgeocode")
                    .setIcon(CommunityMaterial.Icon.cmd_plane_shield)
                    .setTitle("Acme Geocode")
                    .setPrefix("Use Acme Geocoder API")
                    .setOrder(999))

            addSettingItem(CrashSettingItem()
                    .setIcon(CommunityMaterial.Icon.cmd_boombox)
                    .setTitle("Crash")
                    .setPrefix("Create a runtime exception")
                    .setOrder(999))

        }
    }

    /**
     * Add a new [SettingItem].
     */
    protected fun addSettingItem(item: SettingItem) {
        // The order comes from the list size before adding. Example: the third item added gets (2
        // + 1) * 10 = 30. The gaps of 10 let an explicit order such as 25 fall between two
        // automatic ones.
        if (!item.hasOrder()) {
            item.setOrder((settingItems.size + 1) * 10)
        }
        settingItems.add(item)
    }

    /**
     * super runs first. Each item is then asked in list order whether it handles the result, and
     * the search stops at the first item that returns true, so at most one item reacts.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        for (item in settingItems) {
            if (item.onActivityResult(this, requestCode, resultCode, intent)) {
                val index = adapter.d(item)
                adapter.l(index)
                break
            }
        }
    }

    /**
     * Steps are ordered: the layout must be set before findViewById, the adapter attached before
     * reloadSettingItems fills it, and saved state restored only after the list exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.kw_activity_settings)

        val title = getString(R.string.settings_category_settings)
        // Subtitle is "v" followed by the version name, e.g. "1.2" gives "v1.2".
        val version = String.format("v%s", KEnv.getVersionName(this))
        setTitleAndSubtitle(title, version)

        if (!adapter.m()) {
            adapter.e(true)
        }

        val lm = LinearLayoutManager(this)
        lm.k(LinearLayoutManager.VERTICAL)

        val rv = findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = lm
        rv.adapter = adapter

        reloadSettingItems()

        // Null on a fresh launch, so restoring only happens after recreation.
        savedInstanceState?.let {
            adapter.b(it)
        }

        // When started with the notification extra, the notification-mode item's action runs right
        // away, so the user lands on that choice.
        intent?.let {
            if (it.hasExtra("org.lansaza.extra.settings.NOTIFICATION")) {
                adapter.n()
                notificationModeItem.performAction(this)
            }
        }
    }

    /**
     * User properties are sent before super.onDestroy, while the activity is still a usable
     * Context.
     */
    override fun onDestroy() {
        AnalyticsHelper.getInstance(this)
                .setUserProperties(this)
        super.onDestroy()
    }

    /**
     * Pairs with the registration in onResume. Unregistering a receiver that is not registered
     * throws IllegalArgumentException, so both calls must stay in these two callbacks.
     */
    override fun onPause() {
        super.onPause()
        unregisterReceiver(configChangeReceiver)
    }

    /**
     * Only requests using this class's permissionRequestCode are handled. Grants are checked in
     * order, and the first granted permission claimed by an item runs that item's action, then the
     * loop stops. At most one item acts per callback, and denied entries are skipped.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == permissionRequestCode) {
            for (i in permissions.indices) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    val item = settingItems.firstOrNull {
                        it.hasPermission(permissions[i])
                    }
                    if (item != null) {
                        item.performAction(this)
                        break
                    }
                }
            }

        }
        // Called for every request code, including ones handled above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Resyncing here picks up channel changes the user made in system settings (opened by the
     * selection filter) before the list is refreshed.
     */
    override fun onResume() {
        super.onResume()
        if (KEnv.hasApi(Build.VERSION_CODES.M)) {
            syncNotificationMode()
        }
        // Only this config-changed action reaches ConfigChangeReceiver, and only while the
        // activity is resumed.
        registerReceiver(configChangeReceiver, IntentFilter("org.lansaza.actions.ACTION_CONF_CHANGED"))
        adapter.n()
    }

    /**
     * The adapter writes its state into the bundle before super, and onCreate reads it back after
     * the list is rebuilt.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        adapter.a(outState)
        super.onSaveInstanceState(outState)
    }

    /**
     * Matches by substring, not equality, and returns the first hit in list order. Example:
     * "settings_location" also matches "settings_locationmode". Returns 0 when no key contains the
     * text; items with a null key never match.
     */
    protected fun findItemOrderByKey(key: String): Int {
        settingItems.forEach {
            if (it.key?.contains(key) == true) {
                return it.order
            }
        }
        return 0
    }

    /**
     * Rebuilding lets the list follow license changes, for example the "gopro" item appears or
     * disappears.
     */
    override fun onLicenseStateChanged(state: LicenseState, force: Boolean) {
        super.onLicenseStateChanged(state, force)
        reloadSettingItems()
    }

    /**
     * Inner class so that a broadcast can refresh the outer activity's adapter.
     */
    private inner class ConfigChangeReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            adapter.n()
        }

    }

    companion object {

        /**
         * Taken once from UniqueStaticID when the companion object is first used. The getter lets
         * callers outside this class request permissions with the same code, so
         * onRequestPermissionsResult recognises the reply.
         */
        private val permissionRequestCode = UniqueStaticID.nextId()

        fun getPermissionRequestCode(): Int {
            return permissionRequestCode
        }
    }
}
