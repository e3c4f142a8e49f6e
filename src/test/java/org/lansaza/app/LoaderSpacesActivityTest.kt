/*
 * Launches the spaces screen under Robolectric by resolving its action to the activity the
 * manifest maps, then polls the main looper until the screen's view model publishes items. Each
 * test works from the returned activity and list. One reads the adapter's space entries, one feeds
 * an empty list to trigger the onboarding redirect, and one plays the launcher's pick-a-space
 * round trip into the editor.
 */
package org.lansaza.app

import android.content.ComponentName
import android.content.Intent
import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.sessions.SessionsActivityLifecycleCallbacks
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.PresetSpace
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.loader.data.ActiveSpaceEntry
import org.lansaza.lib.loader.model.PresetListAdapter
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The spaces screen (APP_LOADER_SPACES) lists this build's spaces; with none it sends the user to onboarding. */
@RunWith(RobolectricTestRunner::class)
class LoaderSpacesActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Start-up leaves statics behind, including the handler set in open; clearing them lets later
     * tests in the shared JVM start clean.
     */
    @After
    fun removeProcessHandlers() {
        SessionsActivityLifecycleCallbacks.lifecycleClient = null
        Thread.setDefaultUncaughtExceptionHandler(null)
        RxJavaPlugins.reset()
    }

    /** The screen resolved from its action, shown even with a single space; waits for its list. */
    private fun open(): Pair<LoaderSpacesActivity, RecyclerView> {
        // This handler only prints, so an exception on a background thread during start-up is
        // logged instead of ending the run.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }
        shadowOf(app).declareComponentUnbindable(ComponentName(app, "com.google.firebase.sessions.SessionLifecycleService"))
        val launch = Intent("org.lansaza.APP_LOADER_SPACES").setPackage(app.packageName)
            .putExtra("kustom.extra.APP_PRESET_SPACES_FORCE_SHOW", true)
        // Loads whatever class the manifest maps the action to; asSubclass throws
        // ClassCastException if that class is not a LoaderSpacesActivity.
        val type = Class.forName(app.packageManager.resolveActivity(launch, 0)!!.activityInfo.name)
        val activity = Robolectric.buildActivity(type.asSubclass(LoaderSpacesActivity::class.java), launch).setup().get()
        val list = activity.findViewById<RecyclerView>(org.lansaza.app.loader.R.id.listview)!!
        // Polls for up to 20 seconds, idling the main looper and then sleeping 50 ms, so items
        // loaded off the main thread can post back. On timeout it just returns and the test's own
        // assertions fail.
        val deadline = System.currentTimeMillis() + 20_000
        while (activity.viewModel!!.items.value == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return activity to list
    }

    @Test
    fun listsTheWallpaperSpace() {
        val (_, list) = open()
        // Other row types in the adapter are dropped, and exactly one space, the wallpaper variant
        // with index 0, must remain.
        val spaces = (list.adapter as PresetListAdapter).items.filterIsInstance<ActiveSpaceEntry>()
        assertEquals(listOf(PresetSpace(PresetVariant.getWallpapers(), 0)), spaces.map { it.id })
    }

    @Test
    fun withNoActiveSpaceStartsOnboarding() {
        val (activity, _) = open()
        // A build that cannot make spaces and lists none (a widget build with no widget placed).
        activity.viewModel!!.items.value = emptyList()
        // Nothing is idled after the assignment above, so the redirect must already have been
        // started when it returns.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("org.lansaza.APP_ONBOARDING", started.action)
        assertEquals("kustom.slide.NO_ACTIVE_SPACE", started.getStringExtra("kustom.onboarding.extra.SLIDES"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aSpacePickedForTheLauncherOpensInTheEditor() {
        val (spaces, list) = open()
        // The launcher asks for a space with the spaces action, for a result.
        val loader = Robolectric.buildActivity(LoaderMainActivity::class.java, Intent("org.lansaza.APP_LOADER").setPackage(app.packageName)).setup().get()
        // With a null argument the loader starts the spaces action for a result, and the recorded
        // request is replayed into the loader further down.
        loader.openSpacesPicker(null)
        val request = shadowOf(loader).nextStartedActivityForResult
        assertEquals("org.lansaza.APP_LOADER_SPACES", request.intent.action)
        // Marks the already open spaces screen as started for a result by the loader, so picking a
        // row answers with RESULT_OK.
        shadowOf(spaces).setCallingActivity(ComponentName(app, LoaderMainActivity::class.java))

        // View holders exist only after measure and layout. A 1080 by 4000 pixel pass keeps the
        // space row on screen, so findViewHolderForAdapterPosition below does not return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        val position = (list.adapter as PresetListAdapter).items.indexOfFirst { it is ActiveSpaceEntry }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        assertTrue(spaces.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(spaces).resultCode)

        shadowOf(loader).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(spaces).resultIntent)
        val editor = shadowOf(loader).nextStartedActivity
        assertEquals("org.lansaza.PRESET_EDITOR", editor.action)
        assertEquals(PresetSpace(PresetVariant.getWallpapers(), 0), PresetSpace.fromUri(editor.getStringExtra("kustom.extra.SPACE_ID")!!))
        assertTrue(loader.isFinishing)
    }
}
