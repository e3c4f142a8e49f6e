package org.lansaza.app

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import java.nio.file.Files
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.AppSettings
import org.lansaza.lib.loader.LoaderPresetSettings
import org.lansaza.lib.loader.data.BasePresetData
import org.lansaza.lib.loader.model.PresetListAdapter
import org.lansaza.lib.widget.DebouncedEditText
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The launcher (APP_LOADER) and search (APP_LOADER_SEARCH) list the presets of the storage folder. */
@RunWith(RobolectricTestRunner::class)
class LoaderMainActivityTest {

    @After
    fun removeProcessHandlers() {
        Thread.setDefaultUncaughtExceptionHandler(null)
        RxJavaPlugins.reset()
    }

    private val app = RuntimeEnvironment.getApplication()

    /** The storage folder holds [names] (wallpaper presets, or paths); the activity for [action] opens on it with [filter]. */
    private fun open(action: String, vararg names: String, filter: String = "library"): LoaderPresetListActivity {
        // The start's crash handler ends the JVM: Firebase sessions fails in the background here
        // (no session service under Robolectric), so background errors are only printed.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }
        val dir = Files.createTempDirectory("storage").toFile()
        dir.resolve("wallpapers").mkdirs()
        names.forEach { dir.resolve(if ('/' in it) it else "wallpapers/$it").apply { parentFile.mkdirs() }.writeText("{}") }
        val tree = FolderDocumentsProvider.install(dir)
        app.contentResolver.takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        AppSettings.get(app).setStorageUri(tree)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The library filter lists the storage folder; the loader restores the last one used.
        runBlocking { LoaderPresetSettings.get(app).write(LoaderPresetSettings.lastMainFilterKey, filter) }
        val launch = Intent(action).setPackage(app.packageName)
        val type = Class.forName(app.packageManager.resolveActivity(launch, 0)!!.activityInfo.name)
        return Robolectric.buildActivity(type.asSubclass(LoaderPresetListActivity::class.java), launch).setup().get()
    }

    private fun presets(list: RecyclerView) = (list.adapter as PresetListAdapter).items.filterIsInstance<BasePresetData>()

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) {
            // Debounces and delays run on the main looper's clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }

    @Test
    fun listsTheStorageFolderPresetsAndPicksOne() {
        val activity = open("org.lansaza.APP_LOADER", "Sunset.klwp")
        val list = activity.findViewById<RecyclerView>(org.lansaza.app.loader.R.id.listview)!!
        fun preset() = presets(list).firstOrNull()
        waitFor { preset() != null }
        assertEquals("Sunset.klwp", preset()!!.getName(app))

        // Storage presets need pro: the unpaid user picking one is shown the paywall.
        val position = (list.adapter as PresetListAdapter).items.indexOf(preset()!!)
        // Lays the list out tall enough to hold every card.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        val holder = list.findViewHolderForAdapterPosition(position)!!
        holder.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("org.lansaza.APP_PAY_WALL", shadowOf(activity).nextStartedActivity.action)
        // Create opens the editor on a new preset.
        activity.onAction("create_preset")
        val editor = shadowOf(activity).nextStartedActivity
        assertEquals("org.lansaza.PRESET_EDITOR", editor.action)
        assertEquals("new://", editor.getStringExtra("kustom.extra.PRESET_URI"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backupsListTheEditorsAutosaves() {
        val activity = open("org.lansaza.APP_LOADER", "Sunset.klwp", "autosave/Sunset_autosave.klwp", filter = "backups")
        val list = activity.findViewById<RecyclerView>(org.lansaza.app.loader.R.id.listview)!!
        waitFor { presets(list).isNotEmpty() }
        assertEquals(listOf("Sunset_autosave.klwp"), presets(list).map { it.getName(app) })
        runBlocking { LoaderPresetSettings.get(app).write(LoaderPresetSettings.lastMainFilterKey, "library") }
    }

    @Test
    fun searchListsThePresetsMatchingTheTypedText() {
        val activity = open("org.lansaza.APP_LOADER_SEARCH", "Sunset.klwp", "Forest.klwp")
        val list = activity.findViewById<RecyclerView>(org.lansaza.app.loader.R.id.listview)!!
        activity.findViewById<DebouncedEditText>(org.lansaza.app.loader.R.id.loader_search)!!.setInputText("sun")
        waitFor { presets(list).isNotEmpty() }
        assertEquals(listOf("Sunset.klwp"), presets(list).map { it.getName(app) })
    }
}
