package org.lansaza.lib.editor

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.lib.AppSettings
import org.lansaza.lib.R
import org.lansaza.lib.idleUntil
import org.lansaza.lib.editor.dialogs.ModuleListFragment
import org.lansaza.lib.editor.preview.PreviewView
import org.lansaza.lib.render.LayerModule
import org.lansaza.lib.render.TextModule
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import org.lansaza.lib.preset.validation.ServiceRequirement
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import android.os.Bundle
import android.net.Uri

/** The preset editor opens from its action with the loader's preset URI, previews it and saves an edit. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorActivityTest {

    // the editor's singletons keep the Application of the test that made them; this test's own
    // Application holds the restore points and preset files
    init { resetEditorSingletons() }

    /** The pack preset the tests open: one shape module. */
    private val shellPack = """{"preset_info":{"version":17,"title":"Shell"},"preset_root":{"viewgroup_items":[
        {"internal_type":"ShapeModule","internal_id":"s1","shape_width":200,"shape_height":200}]}}"""

    @After
    fun tearDown() {
        closeEditors()
    }

    /** Opens the editor on a pack preset holding one shape module, as the loader does. */
    private fun openPack(): ActivityController<WpAdvancedEditorActivity> = openEditorOnPack(testPackUrl("test", "pack.klwp", shellPack), "s1")

    /** The newest restore point of the editor's space, as far as it is written. */
    private fun newestRestorePoint(): String {
        val app = RuntimeEnvironment.getApplication()
        return EditorStateFiles.openStateStream(app, EditorContext.getInstance(app).getRenderState(), 0)?.use { it.reader().readText() } ?: ""
    }

    private fun layoutList(list: View) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, list.measuredWidth, list.measuredHeight)
    }

    @Test
    fun itemsPaneAddsAModuleFromTheModuleList() {
        val activity = openPack().get()
        val root = EditorContext.getInstance(activity).getPreset().getRootModule()
        // The root pane's items tab lists the shape; its add action opens the module list
        idleUntil("items pane shown", 60_000) { activity.findViewById<RecyclerView>(R.id.preferences) != null }
        shadowOf(activity).clickMenuItem(R.id.action_add)
        val list = { activity.supportFragmentManager.fragments.filterIsInstance<ModuleListFragment>().firstOrNull()?.view?.findViewById<RecyclerView>(R.id.list) }
        // the list fills after it shows: laid out again until its rows are there
        idleUntil("module list filled", 60_000) { list()?.let { layoutList(it); it.childCount > 1 } == true }
        // The list starts with the Komponent, then the text module
        list()!!.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, root.getModuleCount())
        assertTrue((root as LayerModule).getModules()[1] is TextModule)
    }

    @Test
    fun restorePointRestoresTheEditedPreset() {
        val app = RuntimeEnvironment.getApplication()
        val activity = openPack().get()
        val editor = EditorContext.getInstance(app)
        editor.getPreset().getRootModule().setValue("background_color", "#FF445566")

        // The restore dialog's create button keeps a restore point of the preset as it is (the
        // point is written from the live preset: the next edit waits until it holds this one)
        activity.showRestoreDialog()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        idleUntil("restore point kept", 60_000) { newestRestorePoint().contains("#FF445566") }

        // A later edit is undone by picking that restore point (listed after "default")
        editor.getPreset().getRootModule().setValue("background_color", "#FF112233")
        activity.showRestoreDialog()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        val manual = dialog.items!!.indexOfFirst { it.startsWith(app.getString(R.string.editor_dialog_restore_manual)) }
        layoutList(dialog.recyclerView)
        dialog.recyclerView.getChildAt(manual).performClick()
        idleUntil("restored", 60_000) { editor.getPreset().getRootModule().getString("background_color") == "#FF445566" }
    }

    @Test
    fun autosaveKeepsARestorePointOfAnEditedPresetOnly() {
        val app = RuntimeEnvironment.getApplication()
        val controller = openPack()
        val editor = EditorContext.getInstance(app)
        val points = { EditorStateFiles.getRestoreLabels(app, editor.getRenderState()).size }
        val kept = points()

        // Paused and its state saved with no edit since the load: no save is queued
        controller.pause().saveInstanceState(Bundle())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(EditorPresetState.State.READY, EditorPresetManager.getInstance(app).stateObservable.blockingFirst().state)
        // An edit, then the state saved again: a restore point holding the edit
        Thread.sleep(5)
        editor.getPreset().getRootModule().setValue("background_color", "#FF445566")
        controller.saveInstanceState(Bundle())
        idleUntil("edit kept", 60_000) { newestRestorePoint().contains("#FF445566") }
        assertEquals(kept + 1, points())
    }

    @Test
    fun backWithAnUnsavedEditAsksBeforeDiscarding() {
        val activity = openPack().get()
        EditorContext.getInstance(activity).getPreset().getRootModule().setValue("background_color", "#FF102030")
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals(activity.getString(R.string.editor_dialog_save), dialog.contentView!!.text.toString())
        assertTrue("asks first", !activity.isFinishing)
        dialog.getActionButton(DialogAction.NEGATIVE).performClick()
        assertTrue("discarded", activity.isFinishing)
    }

    @Test
    fun aLoadedPresetListsItsPendingRequirements() {
        // The process-wide snackbar queue may still wait on an earlier test's snackbar, whose
        // dismissal Robolectric dropped with that test's main looper queue: it starts empty
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
        val activity = openPack().get()
        // The load runs validation: this app is not the live wallpaper, so a snackbar lists it
        val listed = "${activity.getString(R.string.dialog_requirements_title)}: " +
            activity.getString(ServiceRequirement.ServiceType.LIVE_WALLPAPER.titleRes)
        fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else listOfNotNull((v as? TextView)?.text?.toString())
        idleUntil("requirements listed", 60_000) {
            // time for the "loaded" snackbar before it to animate out
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            listed in texts(activity.window.decorView)
        }
    }

    @Test
    fun anInstalledPackageOrMountedStorageTellsTheEditor() {
        val app = RuntimeEnvironment.getApplication()
        var changes = 0
        val receiver = ContentUpdateReceiver { changes++ }
        receiver.register(app)
        // Both broadcasts carry a data URI, as Android sends them
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.pack")))
        app.sendBroadcast(Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/sdcard1")))
        shadowOf(Looper.getMainLooper()).idle()
        receiver.unregister(app)
        assertEquals(2, changes)
    }

    @Test
    fun opensLoaderPresetPreviewsItAndSavesAnEdit() {
        val app = RuntimeEnvironment.getApplication()
        val activity = openPack().get()
        val editor = EditorContext.getInstance(app)
        assertEquals("Shell", editor.getPreset().getPresetInfo().title)

        // The preview hosts the preset's root view and draws its shape at its anchor (top centre)
        val preview = activity.findViewById<PreviewView>(R.id.preview_image)!!
        val root = editor.getPreset().getRootModule()
        assertEquals(root.getRootLayout(), preview.getChildAt(0))
        val state = editor.getRenderState()
        val bitmap = Bitmap.createBitmap(state.width, state.height, Bitmap.Config.ARGB_8888)
        preview.measure(0, 0)
        preview.layout(0, 0, preview.measuredWidth, preview.measuredHeight)
        preview.draw(Canvas(bitmap))
        assertTrue(bitmap.getPixel(state.width / 2, 2) != bitmap.getPixel(2, 2))

        // An edit saved from the editor is written into the preset file
        root.setValue("background_color", "#FF445566")
        activity.save(true)
        idleUntil("saved", 60_000) {
            runCatching { AppSettings.getInstance(app).openConfigStream(state).use { it.reader().readText() } }
                .getOrDefault("").contains("#FF445566")
        }
    }
}
