/*
 * Tests EditorSdkImpl against a real PresetManager obtained by the default editor tag. Presets are
 * loaded as JSON strings. The tests then wait until the manager's state flow reports
 * PRESET_CHANGED before reading the module tree. Each edit returns an EditorResult: either
 * Success, or Error carrying an ErrorCode. After each test, tearDown resets the manager instances,
 * the default uncaught exception handler and the RxJava plugins.
 */
package org.lansaza.lib.editorsdk

import android.os.Looper
import app.editor.model.EditorResult
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.lib.editorsdk.model.ErrorCode
import org.lansaza.lib.presetmanager.PresetManager
import org.lansaza.lib.presetmanager.state.PresetManagerStateType
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The programmatic editor loads a preset into its PresetManager, edits a module's formula and exports it. */
@RunWith(RobolectricTestRunner::class)
class EditorSdkImplTest {

    @After
    fun tearDown() {
        PresetManager.clearInstances()
        Thread.setDefaultUncaughtExceptionHandler(null)
        RxJavaPlugins.reset()
    }

    @Test
    fun loadsEditsAndExports() {
        val manager = PresetManager.getInstance(RuntimeEnvironment.getApplication(), PresetManager.getDefaultEditorTag())
        val editor = EditorSdkImpl(manager)
        // A null preset string is refused at once with INVALID_ARGUMENT.
        assertEquals(ErrorCode.INVALID_ARGUMENT, (editor.loadPreset(null, null) as EditorResult.Error).code)

        editor.loadPreset("""{"preset_info":{"title":"Sdk"},"preset_root":{"viewgroup_items":[
            {"internal_type":"TextModule","internal_id":"t1","text_expression":"Hi"}]}}""", null)
        // The tree is read only after the manager reports that the loaded preset is in place.
        awaitPresetChanged(manager)
        val text = editor.getModuleTree()!!.children.single()
        assertEquals("Sdk", editor.getPresetInfo()!!.title)

        // The escaped dollar signs make the formula text hold a literal $df(hh:mm)$.
        assertTrue(editor.setFormula(text.moduleId, "text_expression", "\$df(hh:mm)\$") is EditorResult.Success)
        val json = (editor.exportPreset() as EditorResult.Success).data
        // The exported JSON is the failure message, so a failed check shows what was written.
        assertTrue(json, json.contains("df(hh:mm)"))
        // An unknown module id gives an Error result with MODULE_NOT_FOUND.
        assertEquals(ErrorCode.MODULE_NOT_FOUND, (editor.setFormula("nope", "text_expression", "x") as EditorResult.Error).code)
    }

    @Test
    fun aLayerMovedIntoItsOwnChildIsRefusedAndStaysInThePreset() {
        val manager = PresetManager.getInstance(RuntimeEnvironment.getApplication(), PresetManager.getDefaultEditorTag())
        val editor = EditorSdkImpl(manager)
        editor.loadPreset("""{"preset_info":{"title":"Move"},"preset_root":{"viewgroup_items":[
            {"internal_type":"OverlapLayerModule","viewgroup_items":[{"internal_type":"OverlapLayerModule"}]}]}}""", null)
        awaitPresetChanged(manager)
        val outer = editor.getModuleTree()!!.children.single()
        val inner = outer.children.single()

        // Moving outer under inner, its own child, would make a cycle, so the move is refused with
        // INVALID_ARGUMENT.
        assertEquals(ErrorCode.INVALID_ARGUMENT, (editor.moveModule(outer.moduleId, inner.moduleId, 0) as EditorResult.Error).code)
        // The tree is read again to show that the refused move left inner under outer.
        assertEquals(inner.moduleId, editor.getModuleTree()!!.children.single().children.single().moduleId)
    }

    /**
     * Polls for up to 20 seconds. Between checks it runs queued main-looper tasks and sleeps 20
     * ms, so background work can post back. On timeout it returns quietly, and the next read of
     * the tree fails the test instead.
     */
    private fun awaitPresetChanged(manager: PresetManager) {
        val deadline = System.currentTimeMillis() + 20_000
        while (manager.stateFlow.value.type != PresetManagerStateType.PRESET_CHANGED
            && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
