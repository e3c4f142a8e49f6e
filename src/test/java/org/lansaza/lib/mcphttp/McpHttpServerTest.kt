/*
 * Exercises McpHttpServer end to end over real loopback HTTP. Each test starts the server on a
 * free port with a proxy Editor that records its calls. REST requests go under /api with the token
 * as the t query parameter, and JSON-RPC messages go to /mcp/<token>. Requests run on a two-thread
 * pool while the test thread keeps idling the Robolectric main looper, because the server does
 * part of its work there. An MCP call needs the session id that initialize returns in the
 * Mcp-Session-Id header, and notifications/initialized must come before any other method.
 */
package org.lansaza.lib.mcphttp

import android.app.Application
import android.content.Context
import android.os.Looper
import app.editor.model.EditorResult
import app.editor.model.ModuleDescriptor
import com.google.gson.JsonParser
import java.lang.reflect.Proxy
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.lib.editorsdk.Editor
import org.lansaza.lib.editorsdk.model.ErrorCode
import org.lansaza.lib.mcpcore.ApiTokenStore
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class McpHttpServerTest {

    /** Calls the editor received, by method name and arguments. */
    private val calls = mutableListOf<String>()

    /** An editor whose addModule creates "m1", removeModule knows only "m1", the rest answer null. */
    private val editor = Proxy.newProxyInstance(Editor::class.java.classLoader, arrayOf(Editor::class.java)) { _, m, args ->
        calls += "${m.name}${args?.toList() ?: emptyList<Any>()}"
        // frame is declared below the proxy, but the handler reads it only when renderJpeg is
        // called, and by then construction has already set it.
        when (m.name) {
            "addModule" -> EditorResult.Success(ModuleDescriptor("m1", "TEXT", "Time", emptyList()))
            "renderJpeg" -> EditorResult.Success(frame)
            "removeModule" -> if (args!![0] == "m1") EditorResult.Success(Unit)
                else EditorResult.Error(ErrorCode.MODULE_NOT_FOUND, "No module ${args[0]}")
            else -> null
        }
    } as Editor

    /** The JPEG the editor renders (its bytes only travel through the stream). */
    private val frame = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 1, 2, 3, 0xFF.toByte(), 0xD9.toByte())

    /**
     * Two threads, so the render stream test can keep one connection open on one thread while
     * requests go out on the other.
     */
    private val pool = Executors.newFixedThreadPool(2)
    private lateinit var server: McpHttpServer
    private lateinit var token: String
    private var port = 0

    @Before
    fun setUp() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("mcp_test", Context.MODE_PRIVATE)
        // Gets a free port number by binding port 0, closes that socket, then hands the number to
        // the server.
        port = ServerSocket(0).use { it.localPort }
        // The editor is passed as a supplier lambda, and every call to it yields the same proxy.
        server = McpHttpServer(port, prefs, { editor })
        // Bound to loopback for the test; the app binds the device's LAN address.
        server.start("127.0.0.1")
        // Read from the same preferences instance the server was built with, so requests carry the
        // token the server compares against.
        token = ApiTokenStore.getToken(prefs)
    }

    @After
    fun tearDown() {
        server.stop()
        // shutdownNow interrupts pool threads, such as a stream reader still blocked on its
        // connection, so no test leaves one running into the next.
        pool.shutdownNow()
    }

    /**
     * sessionId holds the Mcp-Session-Id response header, or null when the reply has none.
     */
    private class Reply(val status: Int, val body: String, val sessionId: String?)

    /** Sends one request from another thread while the main looper runs the server's main-thread work. */
    private fun send(method: String, path: String, body: String? = null, sessionId: String? = null): Reply {
        /**
         * The request runs off the test thread, because doing it inline would block the main
         * looper the server needs.
         */
        val future = pool.submit(Callable {
            val conn = URL("http://127.0.0.1:$port$path").openConnection() as HttpURLConnection
            conn.requestMethod = method
            sessionId?.let { conn.setRequestProperty("Mcp-Session-Id", it) }
            if (body != null) {
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json")
                // The body must be written before responseCode is read, since reading the status
                // completes the request.
                conn.outputStream.use { it.write(body.toByteArray()) }
            }
            val status = conn.responseCode
            // HttpURLConnection throws from inputStream for statuses of 400 and above, so those
            // bodies come from errorStream; that stream may be null, and an absent body ends as
            // "".
            val text = (if (status < 400) conn.inputStream else conn.errorStream)?.use { it.readBytes().decodeToString() } ?: ""
            Reply(status, text, conn.getHeaderField("Mcp-Session-Id"))
        })
        return await(future)
    }

    private fun <T> await(future: java.util.concurrent.Future<T>): T {
        // Polls instead of blocking in get(): each pass runs whatever the server posted to the
        // main looper, then sleeps 5 ms so the worker thread can progress.
        while (!future.isDone) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return future.get()
    }

    /** Opens an MCP session (initialize, then notifications/initialized) and gives its id. */
    private fun mcpSession(): String {
        val sid = assertNotNullReturn(send("POST", "/mcp/$token", """{"jsonrpc":"2.0","id":1,"method":"initialize"}""").sessionId)
        send("POST", "/mcp/$token", """{"jsonrpc":"2.0","method":"notifications/initialized"}""", sid)
        return sid
    }

    @Test
    fun restPingNeedsTheToken() {
        val ok = send("GET", "/api/ping?t=$token")
        assertEquals(200, ok.status)
        val json = JsonParser.parseString(ok.body).asJsonObject
        assertEquals("ok", json["status"].asString)
        assertEquals("none", json["preset"].asString)

        // Both a missing t parameter and a wrong one are answered with 401.
        assertEquals(401, send("GET", "/api/ping").status)
        assertEquals(401, send("GET", "/api/ping?t=wrong").status)
    }

    @Test
    fun rootWithTheTokenReachesTheInstructions() {
        // The redirect keeps the token, so /llm.txt passes the auth plugin
        val root = send("GET", "/?t=$token")
        // HttpURLConnection follows the redirect by default, so this status and body belong to the
        // page the redirect leads to, not to the redirect itself.
        assertEquals(200, root.status)
        assertTrue(root.body.isNotEmpty())
    }

    @Test
    fun mcpSessionListsToolsAndAnswersPing() {
        val init = send("POST", "/mcp/$token", """{"jsonrpc":"2.0","id":1,"method":"initialize"}""")
        val sid = assertNotNullReturn(init.sessionId)

        // Before notifications/initialized the session is refused.
        val early = send("POST", "/mcp/$token", """{"jsonrpc":"2.0","id":2,"method":"ping"}""", sid)
        // -32600 is the JSON-RPC invalid-request code, and it comes inside the body, not as an
        // HTTP status.
        assertEquals(-32600, JsonParser.parseString(early.body).asJsonObject["error"].asJsonObject["code"].asInt)

        // A notification carries no id, so the server answers it with 202 and no JSON-RPC result.
        assertEquals(202, send("POST", "/mcp/$token", """{"jsonrpc":"2.0","method":"notifications/initialized"}""", sid).status)

        val ping = send("POST", "/mcp/$token", """{"jsonrpc":"2.0","id":3,"method":"ping"}""", sid)
        assertEquals(0, JsonParser.parseString(ping.body).asJsonObject["result"].asJsonObject.size())

        val list = send("POST", "/mcp/$token", """{"jsonrpc":"2.0","id":4,"method":"tools/list"}""", sid)
        val names = JsonParser.parseString(list.body).asJsonObject["result"].asJsonObject["tools"].asJsonArray
            .map { it.asJsonObject["name"].asString }
        // The check uses containsAll, so the catalog may hold more tools than these four.
        assertTrue(names.containsAll(listOf("addModule", "setProperty", "getTree", "executeBatch")))

        // A wrong access code in the path is refused.
        assertEquals(401, send("POST", "/mcp/wrong", """{"jsonrpc":"2.0","id":5,"method":"ping"}""", sid).status)
    }

    @Test
    fun restRoutesPassPathParamsAndMapEditorErrors() {
        // m1 is the only id the proxy knows, so this delete succeeds with 200.
        assertEquals(200, send("DELETE", "/api/preset/modules/m1?t=$token").status)
        val missing = send("DELETE", "/api/preset/modules/zz?t=$token")
        assertEquals(404, missing.status)
        // The editor's MODULE_NOT_FOUND becomes HTTP 404, and the code is kept as error.code in
        // the JSON body.
        assertEquals("MODULE_NOT_FOUND", JsonParser.parseString(missing.body).asJsonObject["error"].asJsonObject["code"].asString)
        // The path segment after modules/ reaches removeModule as its only argument, once per
        // request and in order.
        assertEquals(listOf("removeModule[m1]", "removeModule[zz]"), calls.filter { it.startsWith("removeModule") })
    }

    @Test
    fun batchResolvesReferencesToEarlierResults() {
        // ${'$'} puts a literal dollar sign into the raw string, so the JSON reads "$a" and
        // "$nope", which are references to earlier opIds.
        val ops = """[{"opId":"a","action":"addModule","params":{"type":"TEXT"}},
            {"opId":"b","action":"removeModule","params":{"id":"${'$'}a"}},
            {"opId":"c","action":"removeModule","params":{"id":"${'$'}nope"}}]"""
        val reply = JsonParser.parseString(send("POST", "/api/preset/batch?t=$token", ops).body).asJsonObject
        val results = reply["results"].asJsonArray.map { it.asJsonObject }
        // Trace: a calls addModule, whose proxy result has id m1. b's "$a" then resolves to m1,
        // and removeModule[m1] succeeds. c's "$nope" names no earlier op, so c fails while a and b
        // still report ok.
        assertEquals(listOf(true, true, false), results.map { it["ok"].asBoolean })
        // In batch results the error is a plain string code, unlike the REST error object above.
        assertEquals("UNRESOLVED_REF", results[2]["error"].asString)
        assertTrue("removeModule[m1]" in calls)
    }

    @Test
    fun toolsCallEditsThePresetAndTheStreamShowsTheRender() {
        // The frame stream needs the token too
        assertEquals(401, send("GET", "/api/preset/render/stream?t=wrong").status)

        // The stream reader holds a pool thread until it has one full part, which leaves the other
        // thread free for the MCP calls below.
        val stream = pool.submit(Callable {
            val conn = URL("http://127.0.0.1:$port/api/preset/render/stream?t=$token").openConnection() as HttpURLConnection
            conn.readTimeout = 20_000
            val input = java.io.DataInputStream(conn.inputStream)
            // One part: --frame, its headers, a blank line, the JPEG
            val head = StringBuilder()
            // Reads one byte at a time until the blank line that ends the part headers;
            // readUnsignedByte throws if the stream closes first.
            while (!head.endsWith("\r\n\r\n")) head.append(input.readUnsignedByte().toChar())
            // The part's Content-Length gives exactly how many image bytes follow, and without
            // that header the !! fails the reader.
            val length = Regex("Content-Length: (\\d+)").find(head)!!.groupValues[1].toInt()
            val bytes = ByteArray(length).also { input.readFully(it) }
            conn.disconnect()
            head.toString() to bytes
        })

        val sid = mcpSession()
        val call = """{"jsonrpc":"2.0","id":7,"method":"tools/call","params":{"name":"addModule","arguments":{"type":"TEXT"}}}"""
        // Each successful edit asks the stream for a frame (once the stream has its subscriber)
        var result = JsonParser.parseString(send("POST", "/mcp/$token", call, sid).body).asJsonObject["result"].asJsonObject
        // Each pass re-sends the same addModule call, then idles the looper 60 times 5 ms (about
        // 300 ms). This repeats until the reader has its frame or 20 s pass, because an early call
        // may come before the stream's subscription and get no frame.
        val until = System.currentTimeMillis() + 20_000
        while (!stream.isDone && System.currentTimeMillis() < until) {
            result = JsonParser.parseString(send("POST", "/mcp/$token", call, sid).body).asJsonObject["result"].asJsonObject
            repeat(60) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
        }
        // On success the result has no isError member, so the lookup gives null.
        assertEquals(null, result["isError"])
        // The proxy's addModule descriptor has id m1, which the tool's text content reports.
        assertTrue(result["content"].asJsonArray[0].asJsonObject["text"].asString.contains("m1"))
        // The tool's arguments reach addModule with null as the first parameter and TEXT as the
        // second.
        assertTrue(calls.any { it.startsWith("addModule[null, TEXT") })

        val (head, bytes) = await(stream)
        assertTrue(head, head.startsWith("--frame\r\nContent-Type: image/jpeg"))
        // The received part body must match the proxy's frame byte for byte.
        assertTrue(frame.contentEquals(bytes))

        // A tool the editor lacks is a tool error, and the editor is not called
        val unknown = send("POST", "/mcp/$token", """{"jsonrpc":"2.0","id":8,"method":"tools/call","params":{"name":"nope"}}""", sid)
        // An unknown tool name yields a result with isError true, not a JSON-RPC error object.
        assertTrue(JsonParser.parseString(unknown.body).asJsonObject["result"].asJsonObject["isError"].asBoolean)
    }

    /**
     * assertNotNull fails the test first when the value is null, so the !! below never throws.
     */
    private fun assertNotNullReturn(value: String?): String {
        assertNotNull(value)
        return value!!
    }
}
