package org.lansaza.app

import android.app.Application
import android.content.ComponentName
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.sessions.SessionsActivityLifecycleCallbacks
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import org.lansaza.config.DebugSettings
import org.lansaza.lib.AppEnvironment
import org.lansaza.config.ThemeSettings
import org.lansaza.config.provider.LocalConfigProvider
import org.lansaza.config.LocaleSettings
import org.lansaza.config.WidgetSettings
import org.lansaza.lib.options.WidgetOrientation
import org.lansaza.lib.options.NotifyMode
import android.provider.Settings
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import org.lansaza.lib.widget.IconListItem
import org.lansaza.config.NotificationSettings
import org.lansaza.config.ExperimentalSettings
import org.lansaza.config.BuildEnv
import org.lansaza.lib.options.Language
import org.lansaza.lib.serialization.getLabel
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.lansaza.lib.utils.resetLazyValues
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Settings screens (Hilt activities under KApp) list their entries and store what is changed. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {

    @After
    fun removeProcessHandlers() {
        // The start chain ends on background schedulers: let it finish before its handler goes.
        val deadline = System.currentTimeMillis() + 20_000
        while ((!AppEnvironment.isMultiProcess() || !WorkManager.isInitialized())
            && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // Firebase Sessions keeps the start's lifecycle client in a static: later tests' screens
        // would message its null (Robolectric) service binder.
        SessionsActivityLifecycleCallbacks.lifecycleClient = null
        Thread.setDefaultUncaughtExceptionHandler(null)
        RxJavaPlugins.reset()
        // The theme store is a process-wide singleton: drop the theme it cached under this app.
        ThemeSettings[ApplicationProvider.getApplicationContext()].apply {
            setString(ThemeSettings.themeKey, null)
            onSettingsChanged()
        }
        // The stores this app built stay in their companions: later tests get new ones.
        resetLazyValues(ThemeSettings, LocaleSettings, DebugSettings, WidgetSettings, NotificationSettings)
    }

    private fun <T : BaseSettingsActivity> rowsOf(screen: Class<T>): Pair<T, List<IconListItem>> {
        val activity = Robolectric.buildActivity(screen).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.listview)!!
        // Entries load on a background dispatcher, then post to the main thread.
        val deadline = System.currentTimeMillis() + 10_000
        while (list.adapter!!.itemCount == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 5000)
        return activity to (0 until list.childCount).mapNotNull { list.getChildAt(it) as? IconListItem }
    }

    @Test
    fun switchTappedOnTheDebugScreenIsStoredInDebugSettings() {
        val (activity, rows) = rowsOf(DebugSettingsActivity::class.java)
        // Read from the settings provider every process shares (the stores' singletons outlive
        // Robolectric's per-test apps, with their observers).
        fun stored() = LocalConfigProvider.getString(activity, DebugSettings.keyAlwaysForeground, null)
        assertNull(stored())
        rows.first { it.getTitle() == "Always foreground" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("true", stored())
    }

    @Test
    fun unlicensedRemoteEditorSwitchOpensThePaywallAndStartsNoServer() {
        val (activity, rows) = rowsOf(RemoteEditorSettingsActivity::class.java)
        rows.first { it.getTitle() == activity.getString(R.string.settings_local_webserver) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, McpServerManager.isRunning)
        assertEquals("org.lansaza.APP_PAY_WALL", shadowOf(activity).nextStartedActivity?.action)
    }

    @Test
    fun choiceMadeOnTheWidgetScreenIsStoredInWidgetSettings() {
        val (activity, rows) = rowsOf(WidgetSettingsActivity::class.java)
        // An enum entry opens a single-choice list of the enum's values.
        rows.first { it.getTitle() == activity.getString(R.string.settings_widgetorientation) }.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(null, WidgetOrientation.LANDSCAPE.ordinal, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("LANDSCAPE", LocalConfigProvider.getString(activity, WidgetSettings.ORIENTATION_KEY, null))
    }

    @Test
    fun notificationModeAtOddsWithTheSystemChannelIsRefusedAndOpensItsSettings() {
        val (activity, rows) = rowsOf(NotificationSettingsActivity::class.java)
        rows.first { it.getTitle() == activity.getString(R.string.settings_notifymode) }.performClick()
        // The system channel is on: turning the mode off must happen in the system settings.
        (ShadowDialog.getLatestDialog() as AlertDialog).listView
            .performItemClick(null, NotifyMode.DISABLED.ordinal, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(LocalConfigProvider.getString(activity, "settings_notifymode", null))
        val app = ApplicationProvider.getApplicationContext<Application>()
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun playersPickedInTheMultiChoiceOnTheGeneralScreenAreStoredAsAList() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        for (pkg in listOf("com.a.player", "com.b.player")) {
            shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_MEDIA_BUTTON),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Button" } })
        }
        val (activity, rows) = rowsOf(GeneralSettingsActivity::class.java)
        rows.first { it.getTitle() == activity.getString(R.string.settings_player) }.performClick()
        // The players load in the background; the choice list opens once they are in.
        fun listDialog() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.listView != null }
        val deadline = System.currentTimeMillis() + 10_000
        while (listDialog() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val dialog = listDialog()!!
        dialog.listView.performItemClick(null, 0, 0)
        dialog.listView.performItemClick(null, 1, 0)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(setOf("com.a.player", "com.b.player"),
            LocalConfigProvider.getString(activity, "settings_player", null)!!.split(",").toSet())
    }

    @Test
    fun openScreenIsRecreatedWhenTheConfiguredLanguageChanges() {
        val controller = Robolectric.buildActivity(DebugSettingsActivity::class.java).setup()
        val first = controller.get()
        // KActivity hears the settings store and LocaleActivity's onConfigChanged override acts.
        // The store is a process-wide singleton whose own observer Robolectric dropped with an
        // earlier test's app: write through it and drop its cache as that observer would.
        val locale = LocaleSettings.get(first)
        locale.setString(LocaleSettings.LOCALE_KEY, "DE")
        locale.onSettingsChanged()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotSame(first, controller.get())
        locale.setString(LocaleSettings.LOCALE_KEY, null)
        locale.onSettingsChanged()
    }

    @Test
    fun languagePickedOnTheLocaleScreenIsTheStoredLocale() {
        val (activity, rows) = rowsOf(LocaleSettingsActivity::class.java)
        rows.first { it.getTitle() == Language.DE.getLabel(activity) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("DE", LocalConfigProvider.getString(activity, LocaleSettings.LOCALE_KEY, null))
    }

    @Test
    fun area51OverlaySwitchGoesToTheExperimentalStoreAndDisablingEndsExperimentalMode() {
        val (activity, rows) = rowsOf(Area51SettingsActivity::class.java)
        ExperimentalSettings.setExperimentalMode(activity, true)
        rows.first { it.getTitle() == activity.getString(R.string.settings_area51_debug_overlay) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The renderer reads the overlay from ExperimentalSettings; the entry's own key stays unset.
        assertTrue(ExperimentalSettings.isDebugOverlayEnabled(activity))
        assertNull(LocalConfigProvider.getString(activity, "area51_debug_overlay", null))

        rows.first { it.getTitle() == activity.getString(R.string.settings_area51_disable) }.performClick()
        assertFalse(ExperimentalSettings.isExperimentalEnabled(activity))
        assertFalse(BuildEnv.isExperimentalEnabled())
        assertFalse(ExperimentalSettings.isDebugOverlayEnabled(activity))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun supportScreenOpensThePrivacyPageOnItsAsset() {
        val (activity, rows) = rowsOf(SupportSettingsActivity::class.java)
        rows.first { it.getTitle() == activity.getString(R.string.settings_privacy_policy) }.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("help/privacy_en.html", started.getStringExtra("kustom.extra.ASSET_FILE_NAME"))
        assertEquals(AppHTMLActivity::class.java.name,
            activity.packageManager.resolveActivity(started, 0)!!.activityInfo.name)
    }
}
