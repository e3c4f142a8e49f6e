/*
 * Exercises McpRequestHandler.dispatch, which takes an Editor, a method name and an optional
 * Bundle of arguments. It returns a Bundle with success, error_code and, for queries, a JSON
 * string under data. Arguments come from Bundle fields directly, from JSON under _arg, or from
 * base64 text under _argb64. The first two tests use a proxy Editor. The last builds a real
 * EditorSdkImpl over a loopback HTTP icon source to check the query tools and that McpToolRegistry
 * lists them.
 */
package org.lansaza.lib.mcpprovider

import android.app.Application
import android.os.Bundle
import android.util.Base64
import app.editor.model.EditorResult
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import java.lang.reflect.Proxy
import java.net.InetAddress
import java.net.InetSocketAddress
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.BuildEnv
import org.lansaza.config.PresetSpace
import org.lansaza.feature.icons.iconify.IconifyRepository
import org.lansaza.lib.editorsdk.Editor
import org.lansaza.lib.editorsdk.EditorSdkImpl
import org.lansaza.lib.editorsdk.model.ErrorCode
import org.lansaza.lib.fontpicker.data.impl.FontRepositoryImpl
import org.lansaza.lib.iconpicker.iconifyConfig
import org.lansaza.lib.mcpcore.mcp.McpToolRegistry
import org.lansaza.lib.presetmanager.PresetManager
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class McpRequestHandlerTest {

    /** An editor that knows one module, "m1", and one global value per key. */
    private val editor = Proxy.newProxyInstance(Editor::class.java.classLoader, arrayOf(Editor::class.java)) { _, m, args ->
        when (m.name) {
            "removeModule" -> if (args!![0] == "m1") EditorResult.Success(Unit)
                else EditorResult.Error(ErrorCode.MODULE_NOT_FOUND, "No module ${args[0]}")
            "setGlobal" -> EditorResult.Success(Unit)
            else -> null
        }
    } as Editor

    @Test
    fun bundleCallsReachTheEditorAndErrorsComeBackAsCodes() {
        // removeModule reads its module id from the "id" field, and m1 is the one id the proxy
        // accepts.
        val ok = McpRequestHandler.dispatch(editor, "removeModule", Bundle().apply { putString("id", "m1") })
        assertEquals(true, ok.getBoolean("success"))

        val missing = McpRequestHandler.dispatch(editor, "removeModule", Bundle().apply { putString("id", "zz") })
        assertEquals(false, missing.getBoolean("success"))
        // The editor's ErrorCode reaches the bundle as its name string.
        assertEquals("MODULE_NOT_FOUND", missing.getString("error_code"))

        // A null bundle for a known method that needs an id gives MISSING_PARAM.
        assertEquals("MISSING_PARAM", McpRequestHandler.dispatch(editor, "removeModule", null).getString("error_code"))
        // An unknown name gives UNKNOWN_METHOD even with a null bundle, so the method is looked up
        // before its parameters are checked.
        assertEquals("UNKNOWN_METHOD", McpRequestHandler.dispatch(editor, "noSuchMethod", null).getString("error_code"))
    }

    @Test
    fun jsonArgumentsFillFieldsTheBundleLacks() {
        val json = """{"id":"zz","key":"g1","value":"red"}"""
        // The base64 form is read when _arg is absent; a direct field wins over the JSON one.
        val b64 = Base64.encodeToString(json.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        val viaB64 = McpRequestHandler.dispatch(editor, "removeModule", Bundle().apply {
            putString("_argb64", b64)
            putString("id", "m1")
        })
        // Trace: the JSON's id zz would fail with MODULE_NOT_FOUND, but the bundle's own id m1
        // wins, so success is true.
        assertEquals(true, viaB64.getBoolean("success"))

        // setGlobal takes key and value from the JSON in _arg; the proxy accepts any setGlobal
        // call, so success shows no required field was missing.
        val viaArg = McpRequestHandler.dispatch(editor, "setGlobal", Bundle().apply { putString("_arg", json) })
        assertEquals(true, viaArg.getBoolean("success"))
    }

    @Test
    fun queryToolsAnswerOverTheEditorSdk() {
        // A loopback iconify holding one collection, reached as the editor's icon source
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/collections") { ex ->
                val body = """{"test":{"name":"Test Icons","total":2,"samples":["home"]}}""".toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
            }
            start()
        }
        val config = iconifyConfig(server)
        try {
            val app = RuntimeEnvironment.getApplication()
            val sdk = EditorSdkImpl(
                PresetManager.getInstance(app, PresetManager.getDefaultEditorTag()),
                FontRepositoryImpl(PresetSpace(BuildEnv.getVariant(), 9999), null),
                listOf(IconifyRepository(OkHttpClient(), config)),
            )
            // listIconPacks returns its answer as JSON text under data, with an items array of
            // packs that each carry an id.
            val packs = JsonParser.parseString(McpRequestHandler.dispatch(sdk, "listIconPacks", null).getString("data")).asJsonObject
            assertEquals(listOf("test"), packs["items"].asJsonArray.map { it.asJsonObject["id"].asString })
            // The other query tools answer too, and all four are tools of the MCP catalog
            for (name in listOf("listFonts", "getExamples", "getOpenApi")) {
                // The tool name is the assertion message, so a failure shows which tool returned
                // false.
                assertEquals(name, true, McpRequestHandler.dispatch(sdk, name, null).getBoolean("success"))
            }
            assertTrue(listOf("listFonts", "listIconPacks", "getExamples", "getOpenApi").all { McpToolRegistry.findTool(it) != null })
        } finally {
            server.stop(0)
            // PresetManager keeps its instances across tests, and the default exception handler
            // and RxJava plugins are process-wide. Clearing all three keeps this test's state out
            // of later tests.
            PresetManager.clearInstances()
            Thread.setDefaultUncaughtExceptionHandler(null)
            RxJavaPlugins.reset()
        }
    }
}
