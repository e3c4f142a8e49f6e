/*
 * Drives the export screen against a real temporary folder that is served as a document tree and
 * set as the app's storage folder, then checks what lands on disk. Each test first calls setUp,
 * which installs the folder and loads a new preset into the editor. It then opens the screen
 * through openExport and steers it through the screen's own view model, exporting and waiting
 * until the activity finishes. A shared list records every editor state from the preset manager's
 * stream, and editorLoads clears that list before each load. waitFor pumps the paused main looper
 * alongside the real background work until a condition holds or time runs out.
 */
package org.lansaza.lib.editor

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.sessions.SessionsActivityLifecycleCallbacks
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.app.FolderDocumentsProvider
import org.lansaza.app.PresetExportActivity
import org.lansaza.config.AppSettings
import org.lansaza.lib.KFile
import org.lansaza.config.BuildEnv
import org.lansaza.lib.render.KomponentModule
import org.lansaza.lib.render.LayerModule
import java.util.zip.ZipFile
import com.google.gson.JsonParser
import org.lansaza.lib.editor.presetexport.ui.ExportMode
import org.lansaza.lib.editor.presetexport.ui.ImageOptions
import org.lansaza.lib.editor.presetexport.ui.PresetExportEffect
import org.lansaza.lib.editor.presetexport.ui.PresetExportViewModel
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** The editor's export action: the preset being edited is written as an archive into the storage folder. */
@RunWith(RobolectricTestRunner::class)
class PresetExportActivityTest {

    /**
     * JUnit builds a new instance for each test, so these field initialisers, including the
     * singleton reset and the state subscription, run again before every test.
     */
    private val app = RuntimeEnvironment.getApplication().also { resetEditorSingletons() }
    private val states = mutableListOf<EditorPresetState.State>()
    private val manager = EditorPresetManager.getInstance(app)
    /**
     * The subscription starts at construction so that no state is missed, and tearDown disposes of
     * it.
     */
    private val subscription = manager.stateObservable.subscribe { states.add(it.state) }

    @After
    fun tearDown() {
        subscription.dispose()
        SessionsActivityLifecycleCallbacks.lifecycleClient = null
        Thread.setDefaultUncaughtExceptionHandler(null)
        RxJavaPlugins.reset()
    }

    private fun waitFor(done: () -> Boolean) {
        // Each pass advances the main looper's clock by 50 ms, so delayed posts also run, then
        // sleeps 20 ms for background threads, up to 20 seconds in all. The final assert makes a
        // timeout fail the test instead of letting it continue.
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    private fun editorLoads(load: () -> Unit) {
        // Clearing first keeps a PRESET_LOADED left over from an earlier load from ending this
        // wait early.
        states.clear()
        load()
        waitFor { EditorPresetState.State.PRESET_LOADED in states }
    }

    /** A storage folder (a SAF tree) with the files given, and the editor on a new preset. */
    private fun setUp(vararg files: Pair<String, String>): File {
        // Uncaught exceptions on other threads are printed, not passed to the previous handler,
        // and tearDown removes this handler again.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }
        // The saving dialog's spinner asks for frames forever: frames only come when a test asks.
        ShadowChoreographer.setPaused(true)
        // Under Robolectric, bindService for this component returns false, and tearDown also
        // clears the sessions lifecycle client.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, "com.google.firebase.sessions.SessionLifecycleService"))
        val storage = Files.createTempDirectory("storage").toFile()
        // Each pair is a path relative to the folder plus its text, and missing parent folders are
        // created first, for example "wallpapers/Sunset.klwp" to "old".
        files.forEach { (path, text) -> File(storage, path).apply { parentFile!!.mkdirs() }.writeText(text) }
        val tree = FolderDocumentsProvider.install(storage)
        // Read and write permission are both persisted on the tree before it is stored as the
        // storage folder, which lets the export write into it.
        app.contentResolver.takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        AppSettings.get(app).setStorageUri(tree)
        editorLoads { manager.loadEmptyPreset() }
        return storage
    }

    /** The export screen as the editor's export action opens it, with the title typed in. */
    private fun openExport(title: String): Pair<PresetExportActivity, PresetExportViewModel> {
        val intent = Intent("org.lansaza.DIALOG_PRESET_EXPORT").setPackage(app.packageName)
        // The class is whatever activity the manifest resolves for the action. asSubclass fails
        // fast if that activity is not a PresetExportActivity.
        val type = Class.forName(app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        val activity = Robolectric.buildActivity(type.asSubclass(PresetExportActivity::class.java), intent).setup().get()
        // Built on the activity as its store owner, this returns the same view model instance the
        // screen uses, so the calls below act on the live screen.
        val viewModel = ViewModelProvider(activity)[PresetExportViewModel::class.java]
        // copy changes only the title and keeps every other preset info field from the current
        // state.
        viewModel.setPresetInfo(viewModel.uiState.value.presetInfo.copy(title = title))
        return activity to viewModel
    }

    @Test
    fun exportWritesAnArchiveThatLoadsAgain() {
        val storage = setUp()
        val (activity, viewModel) = openExport("Sunset")
        viewModel.exportPreset()
        waitFor { activity.isFinishing }
        assertTrue(File(storage, "wallpapers/Sunset.klwp").length() > 0)

        // The written archive is loaded back into the editor by its kfile URL, so the title check
        // proves the archive round-trips.
        editorLoads { manager.loadFromSource(KFile.Builder("kfile://org.lansaza.sdcard/wallpapers/Sunset.klwp").build()!!, true) }
        assertEquals("Sunset", EditorContext.getInstance(app).preset.presetInfo.title)
        // Without the protect switch, the exported preset is not locked.
        assertFalse(EditorContext.getInstance(app).preset.presetInfo.isLocked)

        // The protect switch: the archive is written locked and still loads
        val (locked, lockedModel) = openExport("Sealed")
        lockedModel.setReadOnly(true)
        lockedModel.exportPreset()
        waitFor { locked.isFinishing }
        editorLoads { manager.loadFromSource(KFile.Builder("kfile://org.lansaza.sdcard/wallpapers/Sealed.klwp").build()!!, true) }
        assertEquals("Sealed", EditorContext.getInstance(app).preset.presetInfo.title)
        assertTrue(EditorContext.getInstance(app).preset.presetInfo.isLocked)
    }

    @Test
    fun aKomponentIsExportedAsAKomponentArchive() {
        val storage = setUp()
        // The root of a new preset is cast to LayerModule so that a module can be appended to it.
        val root = EditorContext.getInstance(app).preset.rootModule as LayerModule
        val komp = KomponentModule(root, root, JsonParser.parseString(
            """{"viewgroup_items":[{"internal_type":"ShapeModule","shape_width":40}]}""").asJsonObject)
        root.appendModule(komp)

        // As the komponent's export action opens it: its module id and the default space
        val intent = Intent("org.lansaza.DIALOG_PRESET_EXPORT").setPackage(app.packageName)
            .putExtra("org.lansaza.extra.MODULE_ID", komp.id)
            .putExtra("kustom.extra.SPACE_ID", BuildEnv.getDefaultSpace().toUri().toString())
        val type = Class.forName(app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        val activity = Robolectric.buildActivity(type.asSubclass(PresetExportActivity::class.java), intent).setup().get()
        val viewModel = ViewModelProvider(activity)[PresetExportViewModel::class.java]
        viewModel.setPresetInfo(viewModel.uiState.value.presetInfo.copy(title = "Clock"))
        viewModel.exportPreset()
        waitFor { activity.isFinishing }

        // Written among the komponents as a komponent archive holding its modules
        val json = ZipFile(File(storage, "komponents/Clock.komp")).use { zip ->
            zip.getInputStream(zip.getEntry("komponent.json")).reader().readText()
        }
        // single() throws unless the archive holds exactly one item, so an archive holding extra
        // modules fails as well.
        val items = JsonParser.parseString(json).asJsonObject.getAsJsonObject("preset_root").getAsJsonArray("viewgroup_items")
        assertEquals("ShapeModule", items.single().asJsonObject.get("internal_type").asString)
    }

    @Test
    fun imageExportSharesAPngOfThePreset() {
        setUp()
        val (activity, viewModel) = openExport("Sunset")
        // IMAGE mode makes exportImage share a picture instead of writing an archive.
        viewModel.setExportMode(ExportMode.IMAGE)
        // Unlocking the ratio first, then the size: both sides are kept as typed
        viewModel.setImageOptions(ImageOptions(lockRatio = false))
        viewModel.setImageOptions(ImageOptions(width = 200, height = 100, lockRatio = false))
        viewModel.exportImage()
        waitFor { activity.isFinishing }
        // The share is a plain ACTION_SEND whose stream URI is read back through the content
        // resolver and decoded.
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        val png = share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        val bitmap = android.graphics.BitmapFactory.decodeStream(app.contentResolver.openInputStream(png))
        // The preset is drawn fitted into the size asked for, its own proportions kept
        assertTrue("${bitmap.width}x${bitmap.height}", bitmap.width <= 200 && bitmap.height <= 100 && (bitmap.width == 200 || bitmap.height == 100))
    }

    @Test
    fun anExistingFileIsAskedAboutThenKeptAndWithoutAStorageFolderThePickerOpens() {
        val storage = setUp("wallpapers/Sunset.klwp" to "old")
        val (activity, viewModel) = openExport("Sunset")
        viewModel.exportPreset()
        // A file with that name already exists, so the export stops at the overwrite question and
        // leaves the old contents in place.
        waitFor { viewModel.uiState.value.exportAction is PresetExportEffect.PresetAlreadyExists }
        assertEquals("old", File(storage, "wallpapers/Sunset.klwp").readText())

        // "Rename" in the overwrite dialog: the export goes next to the existing file
        viewModel.exportPreset(overwrite = false)
        waitFor { activity.isFinishing }
        assertEquals("old", File(storage, "wallpapers/Sunset.klwp").readText())
        // The kept copy takes the name with " (1)" added before the extension.
        assertTrue(File(storage, "wallpapers/Sunset (1).klwp").length() > 0)

        // With the storage folder setting cleared, the export cannot write, so it opens the
        // storage picker and the screen stays open.
        AppSettings.get(app).setString(AppSettings.STORAGE_URI_KEY, null)
        val (second, secondModel) = openExport("Sunset")
        secondModel.exportPreset()
        waitFor { shadowOf(second).peekNextStartedActivity() != null }
        assertEquals("org.lansaza.DIALOG_STORAGE_PICKER", shadowOf(second).nextStartedActivity.action)
        assertFalse(second.isFinishing)
    }
}
