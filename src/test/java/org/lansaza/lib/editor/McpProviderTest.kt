/*
 * Drives the editor's MCP content provider only through ContentResolver calls, as an outside
 * client would, and checks the Bundle replies: a successful call carries a JSON string under
 * "data", which is parsed with Gson, and a refused call carries a code under "error_code". The
 * batch test needs its steps in order: a batch before any editor is refused, then the editor loads
 * an empty preset, then a client connects by tag, and only then do batch, renderToFile and
 * pinWidget run against that session. tearDown resets the static sessions, preset managers, Rx
 * plugins and the JVM-wide exception handler, so no state carries into the next test.
 */
package org.lansaza.lib.editor

import android.app.Application
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import com.google.gson.JsonParser
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.lib.mcpprovider.McpEditorSessions
import org.lansaza.lib.mcpprovider.McpProvider
import org.lansaza.lib.presetmanager.PresetManager
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * An MCP client connects through the <pkg>.mcpeditor provider and edits the editor's open preset
 * with a batch call (in the editor's package: the editor opens its preset through its package-level load).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class McpProviderTest {

    @After
    fun tearDown() {
        McpEditorSessions.releaseEditor()
        PresetManager.clearInstances()
        Thread.setDefaultUncaughtExceptionHandler(null)
        RxJavaPlugins.reset()
    }

    @Test
    fun renderUriIsAJpeg() {
        val app = RuntimeEnvironment.getApplication()
        // The URI renderToFile answers with
        val render = Uri.parse("content://${McpProvider.getEditorAuthority(app)}/render/render.jpg")
        // The URI is built from the provider's own authority, and getType is expected to report
        // JPEG for a file under render/.
        assertEquals("image/jpeg", app.contentResolver.getType(render))
    }

    @Test
    fun batchCallEditsTheOpenPreset() {
        val app = RuntimeEnvironment.getApplication()
        val uri = Uri.parse("content://${app.packageName}.mcpeditor")
        // With no editor open there is no session, so even the empty batch "[]" is refused with
        // NO_SESSION.
        assertEquals("NO_SESSION", app.contentResolver.call(uri, "batch", "[]", null)!!.getString("error_code"))

        // The editor opens a new preset.
        val states = mutableListOf<EditorPresetState.State>()
        val subscription = EditorPresetManager.getInstance(app).stateObservable.subscribe { states += it.state }
        EditorPresetManager.getInstance(app).loadEmptyPreset()
        // Polls for at most 20 seconds of wall time. Each pass runs the main looper's queued work
        // and then sleeps 20 ms so background loading can progress, and the loop stops as soon as
        // PRESET_LOADED has been seen.
        val deadline = System.currentTimeMillis() + 20_000
        while (EditorPresetState.State.PRESET_LOADED !in states && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        subscription.dispose()

        val connected = app.contentResolver.call(uri, "connect", null, Bundle().apply { putString("tag", "default_editor") })!!
        assertTrue(connected.getString("data")!!.startsWith("Connected to default_editor"))

        // Op b's id "$a" refers to the module that op a adds. Op c names an id that no module has,
        // so op c alone should fail.
        val ops = """[{"opId":"a","action":"addModule","params":{"type":"TEXT"}},
            {"opId":"b","action":"setFormula","params":{"id":"${'$'}a","key":"text_expression","formula":"${'$'}df(hh:mm)${'$'}"}},
            {"opId":"c","action":"setFormula","params":{"id":"nope","key":"text_expression","formula":"x"}}]"""
        val reply = JsonParser.parseString(app.contentResolver.call(uri, "batch", ops, null)!!.getString("data")).asJsonObject
        // results holds one entry per op, in the order sent, so the failing op c leaves ops a and
        // b applied.
        assertEquals(listOf(true, true, false), reply["results"].asJsonArray.map { it.asJsonObject["ok"].asBoolean })
        val added = EditorContext.getInstance(app).getPreset().getRootModule().getModules().last()
        assertTrue(added.getFormula("text_expression").contains("df(hh:mm)"))

        // A render is written to the cache and read back through the provider's file URI.
        val render = JsonParser.parseString(app.contentResolver.call(uri, "renderToFile", null, null)!!.getString("data")).asJsonObject
        val bytes = app.contentResolver.openInputStream(Uri.parse(render["uri"].asString))!!.use { it.readBytes() }
        assertEquals(render["bytes"].asInt, bytes.size)
        // Opening the bare render path, which names no rendered file, is expected to give null.
        assertEquals(null, app.contentResolver.openFileDescriptor(Uri.withAppendedPath(uri, "render"), "r"))

        // Pinning a widget is debug-only: this release build refuses it
        assertEquals("NOT_AVAILABLE", app.contentResolver.call(uri, "pinWidget", null, null)!!.getString("error_code"))
    }
}
