/*
 * Drives the shared PresetManager through load and save requests and checks the state each request
 * settles in. Every request goes through run. Unless told otherwise, run clears the cached
 * managers, submits the request, then idles the Robolectric main looper until the state flow
 * reaches one of the given end types or 20 seconds pass. The save must reach the manager that
 * holds the loaded preset, so it passes fresh = false. The restore load then starts from a new
 * manager, so the preset it finds can only come from what the save wrote for that space.
 */
package org.lansaza.lib.presetmanager

import android.os.Looper
import app.presetmanager.request.PresetManagerIOMode
import app.presetmanager.request.PresetManagerLoadRequest
import app.presetmanager.request.PresetManagerRequest
import app.presetmanager.request.PresetManagerSaveRequest
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.BuildEnv
import org.lansaza.config.PresetSpace
import org.lansaza.lib.presetmanager.state.PresetManagerStateType
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The preset manager's save request writes the space's preset, and a restore load reads it back. */
@RunWith(RobolectricTestRunner::class)
class PresetManagerTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Slot 3 is the one written and restored; the never-saved case copies the same space with
     * index 4.
     */
    private val space = PresetSpace(BuildEnv.getDefaults().getDefaultVariant(), 3)

    @After
    fun tearDown() {
        // Drops the managers getInstance hands out, so the next test builds its own rather than
        // inheriting this one's preset and state.
        PresetManager.clearInstances()
        Thread.setDefaultUncaughtExceptionHandler(null)
        RxJavaPlugins.reset()
    }

    /** A fresh manager (the one a new editor or service process gets) runs [request] to its end state. */
    private fun run(request: PresetManagerRequest, vararg ends: PresetManagerStateType, fresh: Boolean = true): PresetManager {
        if (fresh) PresetManager.clearInstances()
        val manager = PresetManager.getInstance(app, PresetManager.getDefaultServiceTag())
        manager.submitRequest(request)
        val deadline = System.currentTimeMillis() + 20_000
        // Gives the request time to move the state off its starting type, so a state already at an
        // end type (such as READY before a save) cannot end the wait at once.
        Thread.sleep(50)
        while (manager.stateFlow.value.type !in ends && System.currentTimeMillis() < deadline) {
            // Work posted to the paused main looper runs only when it is idled, so the loop keeps
            // driving it while it waits.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return manager
    }

    @Test
    fun savedPresetIsRestoredAndAnUnsavedSpaceHasNone() {
        val done = arrayOf(PresetManagerStateType.PRESET_CHANGED, PresetManagerStateType.NO_PRESET, PresetManagerStateType.ERROR)
        val json = """{"preset_info":{"title":"Saved"},"preset_root":{"viewgroup_items":[
            {"internal_type":"TextModule","text_expression":"Hi"}]}}"""
        var manager = run(PresetManagerLoadRequest(space, PresetManagerIOMode.JsonDataMode(json)), *done)
        assertEquals(PresetManagerStateType.PRESET_CHANGED, manager.stateFlow.value.type)
        // The returned manager is ignored: with fresh = false getInstance hands back the one
        // already held in manager, whose state is asserted next.
        run(PresetManagerSaveRequest(space, false), PresetManagerStateType.READY, PresetManagerStateType.ERROR, fresh = false)
        assertEquals(PresetManagerStateType.READY, manager.stateFlow.value.type)

        manager = run(PresetManagerLoadRequest(space, PresetManagerIOMode.RestoreMode), *done)
        assertEquals(PresetManagerStateType.PRESET_CHANGED, manager.stateFlow.value.type)
        assertEquals("Saved", manager.preset!!.getPresetInfo().title)
        assertEquals(1, manager.preset!!.getRootModule().getModules().size)

        // Another space was never saved; an archive that is no kfile url cannot be opened
        manager = run(PresetManagerLoadRequest(space.copy(index = 4), PresetManagerIOMode.RestoreMode), *done)
        assertEquals(PresetManagerStateType.NO_PRESET, manager.stateFlow.value.type)
        manager = run(PresetManagerLoadRequest(space, PresetManagerIOMode.ArchiveMode("/sdcard/x.klwp")), *done)
        assertEquals(PresetManagerStateType.ERROR, manager.stateFlow.value.type)
    }
}
