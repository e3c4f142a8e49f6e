package org.lansaza.app

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.lib.widget.AdvancedViewPager
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pager.SlidesPagerAdapter

/** Onboarding opens from the launcher and from its action; its slides lead to the loader, and after an update to the changelog. */
@RunWith(RobolectricTestRunner::class)
class OnBoardingActivityTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val prefs get() = context.getSharedPreferences("editor", Context.MODE_PRIVATE)

    /** The start's crash handler ends the JVM; Firebase's session client fails on Robolectric's null binder. */
    @Before
    fun removeCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(null)
    }

    /** Later tests share this JVM: the start's handlers go. */
    @After
    fun removeProcessHandlers() {
        removeCrashHandler()
        RxJavaPlugins.reset()
    }

    private fun open(intent: Intent = Intent("org.lansaza.APP_ONBOARDING")): OnBoardingActivity {
        intent.setPackage(context.packageName)
        assertEquals(OnBoardingActivity::class.java.name,
            context.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        return Robolectric.buildActivity(OnBoardingActivity::class.java, intent).setup().get()
    }

    /** The slides are filtered off the main thread: wait until they are shown or the screen left. */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun startedActions(activity: OnBoardingActivity) =
        generateSequence { shadowOf(activity).nextStartedActivity }.map { it.action }.toList().reversed()

    /** The app starts as a device's launcher starts it (MAIN/LAUNCHER): onboarding, then the loader. */
    @Test
    fun launcherStartShowsTheWelcomeSlideThenTheLoader() {
        val activity = open(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
        val pager = activity.findViewById<AdvancedViewPager>(R.id.onboarding_pager)!!
        idleUntil { pager.adapter != null }
        assertTrue(pager.adapter!!.count >= 2)
        // The first run opens on the welcome slide.
        assertEquals(OnBoardingActivity.SLIDE_WELCOME, (pager.adapter as SlidesPagerAdapter).getSlideId(pager.currentItem))
        assertEquals(context.getString(R.string.support_onboarding_welcome_title),
            pager.findViewById<TextView>(R.id.onboarding_slide_title)!!.text.toString())
        val button = activity.findViewById<View>(R.id.onboarding_button)!!
        while (!activity.isFinishing) {
            val page = pager.currentItem
            button.performClick()
            // The permissions slide waits for the answer to its request
            shadowOf(activity).lastRequestedPermission?.takeIf { pager.currentItem == page && !activity.isFinishing }?.let {
                activity.onRequestPermissionsResult(it.requestCode, it.requestedPermissions,
                    IntArray(it.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
            }
            shadowOf(Looper.getMainLooper()).idle()
        }
        val loader = shadowOf(activity).nextStartedActivity
        assertEquals(LoaderMainActivity::class.java.name, context.packageManager.resolveActivity(loader, 0)!!.activityInfo.name)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(OnBoardingActivity.SLIDE_FINISHED in prefs.getString(OnBoardingActivity.SHOWN_SLIDES_KEY, "")!!)
    }

    @Test
    fun updateWithAllSlidesShownOpensLoaderThenChangelog() {
        prefs.edit().putString(OnBoardingActivity.SHOWN_SLIDES_KEY, "kustom.slide.WELCOME,kustom.slide.PRIVACY,kustom.slide.PERMISSIONS")
            .putInt(OnBoardingActivity.LAST_CHANGELOG_SHOWN_KEY, 1).commit()
        val activity = open()
        idleUntil { activity.isFinishing }
        assertEquals(listOf("org.lansaza.APP_LOADER", "org.lansaza.APP_CHANGELOG"), startedActions(activity))
        assertTrue(prefs.getInt(OnBoardingActivity.LAST_CHANGELOG_SHOWN_KEY, 0) > 1)
    }
}
