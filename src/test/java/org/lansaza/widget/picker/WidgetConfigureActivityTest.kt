package org.lansaza.widget.picker

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.app.OnBoardingActivity
import org.lansaza.config.PresetSpace
import org.lansaza.config.variants.PresetVariant
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The launcher's configure call: a new widget goes on to the loader with its space; an unknown id is let through. */
@RunWith(RobolectricTestRunner::class)
class WidgetConfigureActivityTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun removeCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(null)
        // Onboarding already done: the configure screen goes straight on
        context.getSharedPreferences("editor", Context.MODE_PRIVATE).edit()
            .putString(OnBoardingActivity.SHOWN_SLIDES_KEY, "kustom.slide.WELCOME,kustom.slide.PRIVACY,kustom.slide.PERMISSIONS")
            .commit()
    }

    @After
    fun removeProcessHandlers() {
        removeCrashHandler()
        RxJavaPlugins.reset()
    }

    private fun configure(widgetId: Int): Activity {
        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setPackage(context.packageName)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        assertEquals(WidgetConfigureActivity::class.java.name,
            context.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        val activity = Robolectric.buildActivity(WidgetConfigureActivity::class.java, intent).setup().get()
        // The slides are filtered off the main thread
        val deadline = System.currentTimeMillis() + 10_000
        while (!activity.isFinishing && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return activity
    }

    @Test
    fun newWidgetOpensTheLoaderOnItsSpace() {
        val info = AppWidgetProviderInfo().apply { provider = ComponentName(context, "org.lansaza.WidgetProvider") }
        shadowOf(AppWidgetManager.getInstance(context)).apply {
            addInstalledProvider(info)
            addBoundWidget(7, info)
        }
        val activity = configure(7)
        assertTrue(activity.isFinishing)
        val loader = shadowOf(activity).nextStartedActivity
        assertEquals("org.lansaza.APP_LOADER", loader.action)
        assertEquals(PresetSpace(PresetVariant.widget(), 7).toUri().toString(), loader.getStringExtra("kustom.extra.SPACE_ID"))
    }

    @Test
    fun unknownWidgetIdIsLetThroughWithOk() {
        val activity = configure(42)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
