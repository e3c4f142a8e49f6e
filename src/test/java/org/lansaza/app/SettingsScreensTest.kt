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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import org.lansaza.config.DebugSettings
import org.lansaza.lib.AppEnvironment
import org.lansaza.config.ThemeSettings
import org.lansaza.lib.widget.IconListItem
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
    }

    private fun <T : BaseSettingsActivity> rowsOf(screen: Class<T>): Pair<T, List<IconListItem>> {
        // Robolectric hands a bound service a null binder, which Firebase Sessions would message.
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).declareComponentUnbindable(ComponentName(app, "com.google.firebase.sessions.SessionLifecycleService"))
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
        val settings = DebugSettings[activity]
        assertFalse(settings.isAlwaysForeground)
        rows.first { it.getTitle() == "Always foreground" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(settings.isAlwaysForeground)
    }
}
