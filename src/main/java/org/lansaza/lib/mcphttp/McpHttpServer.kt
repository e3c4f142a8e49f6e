/*
 * Runs an embedded Ktor CIO server on one host address and port, serving a plain-text agent
 * prompt, optional session bridge routes, an MCP POST transport, REST routes generated from
 * ApiOperations and an MJPEG frame stream. start reads the token, creates the streamer and
 * installs the companion's install and installStream extensions on the same Application; stop
 * undoes this. Outside /mcp/ paths, calls must carry the stored token in a query parameter. REST
 * calls become a CallRequest for ApiDispatcher, and its CallResult is written back. Non-GET calls
 * run on the Android main thread when a main looper is reachable.
 */
package org.lansaza.lib.mcphttp

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.gson.gson
import io.ktor.server.application.Application
import io.ktor.server.application.createApplicationPlugin
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.request.contentCharset
import io.ktor.server.request.path
import io.ktor.server.request.queryString
import io.ktor.server.request.receive
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondBytesWriter
import io.ktor.server.response.respondRedirect
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.routing
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.core.readText
import io.ktor.utils.io.readRemaining
import io.ktor.utils.io.writeFully
import io.ktor.utils.io.writeStringUtf8
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.lansaza.lib.editorsdk.Editor
import org.lansaza.lib.mcpcore.ApiContext
import org.lansaza.lib.mcpcore.ApiDispatcher
import org.lansaza.lib.mcpcore.ApiOperations
import org.lansaza.lib.mcpcore.ApiTokenStore
import org.lansaza.lib.mcpcore.AppMetadata
import org.lansaza.lib.mcpcore.CallRequest
import org.lansaza.lib.mcpcore.CallResult
import org.lansaza.lib.mcpcore.HttpVerb
import org.lansaza.lib.mcpcore.AgentPromptBuilder
import org.lansaza.lib.mcpcore.mcp.McpRequestHandler
import session.McpSession

/**
 * Local HTTP server that exposes the Kustom editor API over the LAN.
 */
class McpHttpServer(
    private val port: Int,
    private val prefs: SharedPreferences,
    private val editorSupplier: () -> Editor,
    private val appMetadata: AppMetadata = AppMetadata.provide(),
    private val ctx: ApiContext = ApiContext.default(),
    private val sessionProvider: McpSession? = null,
) {
    /**
     * Null whenever the server is not running; isRunning is derived from it.
     */
    private var server: EmbeddedServer<*, *>? = null

    /**
     * Kept so stop can halt the same streamer that start handed to the routes.
     */
    private var streamer: MjpegStreamer? = null

    /** Base URL of the server, e.g. `http://192.168.1.42:7070`. Set after [start]. */
    var baseUrl: String = ""
        /**
         * Only start assigns it; stop leaves the last value in place.
         */
        private set

    /** True while the server engine is running. */
    val isRunning: Boolean get() = server != null

    /**
     * Starts the embedded Ktor server.
     *
     * @param ip LAN IP of this Android device as a human-readable string; the server listens on
     *   it alone (127.0.0.1 for local runs and tests).
     */
    fun start(ip: String) {
        val token = ApiTokenStore.getToken(prefs)
        baseUrl = "http://$ip:$port"
        // One instance is shared by the dispatcher's stream-started callback and the stream route.
        val streamer = MjpegStreamer(editorSupplier, delayMillis = 200L, frameQuality = 75)
        this.streamer = streamer
        // Passing host = ip binds only that interface, not every address on the device.
        server = embeddedServer(CIO, port = port, host = ip) {
            install(ContentNegotiation) { gson() }
            // The lambda lets API and MCP operations start frame streaming on the shared streamer.
            install(prefs, token, baseUrl, editorSupplier, appMetadata, ctx, { streamer.startStreaming() }, sessionProvider)
            // Both extensions call routing {}, so their routes end up in the same routing tree.
            installStream(streamer, prefs)
        }.start(wait = false)
        // start(wait = false) returns without blocking, so this runs as soon as the engine is
        // launched.
        streamer.onIdle()
    }

    /** Stops the frame streamer and the server, waiting up to 2 s for in-flight requests. */
    fun stop() {
        // The streamer is halted before the engine, so no frames are produced during shutdown.
        streamer?.stop()
        streamer = null
        // Ktor's stop takes a grace period of 1000 ms and a hard timeout of 2000 ms.
        server?.stop(1_000, 2_000)
        // Clearing the field makes isRunning false and lets start be called again.
        server = null
    }

    /**
     * As Application extensions, these installers can be applied to any Ktor Application, not only
     * the one start builds.
     */
    companion object {

        /**
         * If the Handler cannot be built, it stays null and withMainThread runs blocks directly in
         * the caller's context.
         */
        private val mainHandler = try { Handler(Looper.getMainLooper()) } catch (_: Exception) { null }

        /**
         * Installs the auth plugin and all API routes onto an existing [Application].
         */
        fun Application.install(
            prefs: SharedPreferences,
            token: String,
            baseUrl: String,
            editorSupplier: () -> Editor,
            appMetadata: AppMetadata = AppMetadata.provide(),
            ctx: ApiContext = ApiContext.default(),
            onStreamStarted: (() -> Unit)? = null,
            sessionProvider: McpSession? = null,
        ) {
            // Used to turn session results into JSON strings before they are passed to respond.
            val gson = Gson()
            val api = ApiDispatcher(editorSupplier, appMetadata, ctx, onStreamStarted)
            // REST calls go to ApiDispatcher and MCP calls to McpRequestHandler, both with the
            // same supplier, metadata, context and callback.
            val handler = McpRequestHandler(editorSupplier, appMetadata, ctx, onStreamStarted)

            // The plugin's onCall hook runs for every call before routing.
            install(createApplicationPlugin("McpAuth") {
                onCall { call ->
                    // MCP transport routes carry their own access code in the path
                    if (call.request.path().startsWith("/mcp/")) return@onCall
                    // "t" wins over "token". The stored value is re-read from prefs on each call,
                    // so a changed token applies without a restart.
                    val provided = call.request.queryParameters["t"] ?: call.request.queryParameters["token"]
                    if (provided != ApiTokenStore.getToken(prefs)) {
                        call.respond(HttpStatusCode.Unauthorized)
                    }
                }
            })

            routing {
                // Root points to the LLM instructions
                get("/") {
                    val query = call.request.queryString()
                    // The query string is forwarded so the token survives the redirect: "/?t=abc"
                    // goes to "/llm.txt?t=abc", which passes the auth check again.
                    call.respondRedirect(if (query.isEmpty()) "/llm.txt" else "/llm.txt?$query")
                }

                // /llm.txt minimal instructions for MCP
                get("/llm.txt") {
                    // Rebuilt on each request with the current token. The last argument says
                    // whether the session routes below are registered.
                    val text = AgentPromptBuilder.buildApiPrompt(baseUrl, ApiTokenStore.getToken(prefs), appMetadata, sessionProvider != null)
                    call.respondText(text, ContentType.Text.Plain)
                }

                // Session bridge routes
                if (sessionProvider != null) {
                    // These routes exist only when a sessionProvider was given at install time.
                    post("/api/session/connect") {
                        // ContentNegotiation with Gson parses the JSON body into a string map.
                        val request = call.receive<Map<String, String>>()
                        // A body without "wsUrl" ends the handler with 400 Bad Request.
                        val url = request["wsUrl"]
                            ?: return@post call.respond(HttpStatusCode.BadRequest)
                        val result = sessionProvider.connect(url)
                        if (result.success) {
                            call.respond(gson.toJson(mapOf("status" to "connected", "device" to result.device)))
                        } else {
                            call.respond(HttpStatusCode.InternalServerError, gson.toJson(mapOf("error" to result.error)))
                        }
                    }

                    post("/api/session/preset") {
                        val request = call.receive<Map<String, String>>()

                        // A missing "name" falls back to "K-Api-Live". A missing layout or srcPath
                        // is passed on as null.
                        val result = sessionProvider.loadPreset(
                            name = request["name"] ?: "K-Api-Live",
                            layout = request["layout"],
                            srcPath = request["srcPath"]
                        )
                        if (result.success) {
                            call.respond(gson.toJson(result.data))
                        } else {
                            call.respond(HttpStatusCode.InternalServerError, gson.toJson(mapOf("error" to result.error)))
                        }
                    }

                    get("/api/session/status") {
                        val result = sessionProvider.getStatus()
                        if (result.success) {
                            // A successful status with no data still answers 200 with an empty
                            // JSON object.
                            call.respond(HttpStatusCode.OK, result.data ?: emptyMap<String, Any>())
                        } else {
                            // A failed status lookup still answers with the default status,
                            // reporting connected = false and the error.
                            call.respond(mapOf("connected" to false, "device" to null, "error" to result.error))
                        }
                    }

                    post("/api/session/disconnect") {
                        val result = sessionProvider.disconnect()
                        if (result.success) {
                            call.respond(mapOf("status" to "disconnected"))
                        } else {
                            call.respond(HttpStatusCode.InternalServerError, mapOf("error" to result.error))
                        }
                    }
                }

                // MCP transport
                post("/mcp/{code}") {
                    // A new McpPostRoute is built per request and invoked with this RoutingContext
                    // as receiver. The auth plugin skips this path.
                    with(McpPostRoute(prefs, handler)) { invoke() }
                }

                get("/mcp/{code}") {
                    // GET on the MCP path is refused with 405, since this transport serves no
                    // event stream.
                    call.respond(HttpStatusCode.MethodNotAllowed, "SSE not supported over this transport")
                }

                delete("/mcp/{code}") {
                    // DELETE is acknowledged with 200 and does nothing else.
                    call.respond(HttpStatusCode.OK)
                }

                // REST API routes
                get("/api/guide") { handleRequest(this, api, "GET") }
                get("/api/llm-instructions") { handleRequest(this, api, "GET") }
                get("/api/ping") { handleRequest(this, api, "GET") }
                get("/api/examples") { handleRequest(this, api, "GET") }
                get("/api/openapi.json") { handleRequest(this, api, "GET") }
                get("/api/status") { handleRequest(this, api, "GET") }

                // Registered by hand because the loop below skips batch-only operations.
                post("/api/preset/batch") { handleRequest(this, api, "POST") }

                // Batch-only operations are skipped. Every other operation is registered under its
                // own path and verb.
                for (op in ApiOperations.methods) {
                    // Batch-only operations get no route of their own.
                    if (op.batchOnly) continue
                    val path = op.route.path
                    val verb = op.route.verb
                    // The verb name is captured for handleRequest, which uses it to decide whether
                    // to read a body and which thread to use.
                    val verbName = verb.name
                    when (verb) {
                        HttpVerb.GET    -> get(path) { handleRequest(this, api, verbName) }
                        HttpVerb.POST   -> post(path) { handleRequest(this, api, verbName) }
                        HttpVerb.PUT    -> put(path) { handleRequest(this, api, verbName) }
                        HttpVerb.PATCH  -> patch(path) { handleRequest(this, api, verbName) }
                        HttpVerb.DELETE -> delete(path) { handleRequest(this, api, verbName) }
                    }
                }
            }
        }

        /**
         * Installs the MJPEG stream route onto the existing [Application].
         */
        fun Application.installStream(streamManager: MjpegStreamer, prefs: SharedPreferences) {
            routing {
                get("/api/preset/render/stream") {
                    // The stream handler checks the token itself and keeps the response open while
                    // frames are produced.
                    AuthorizedStreamHandler(prefs, streamManager).handle(this)
                }
            }
        }

        /**
         * Dispatches a request through [ApiDispatcher] and writes the [CallResult]
         * to the Ktor call.
         */
        private suspend fun handleRequest(context: RoutingContext, api: ApiDispatcher, method: String) {
            val call = context.call
            val path = call.request.path()
            // Token parameters are removed and only the first value of a repeated key is kept:
            // "?a=1&a=2&t=x" becomes {a=1}.
            val query = buildMap<String, String> {
                call.request.queryParameters.forEach { key, vals ->
                    if (key != "t" && key != "token") {
                        vals.firstOrNull()?.let { put(key, it) }
                    }
                }
            }

            // A body is read only for non-GET verbs. A blank body, or any exception while reading
            // it, gives null.
            val body: String? = if (method != "GET") {
                try {
                    // Uses the charset from the Content-Type header, or UTF-8 when none is given.
                    val charset = call.request.contentCharset() ?: Charsets.UTF_8
                    call.receive<ByteReadChannel>().readRemaining().readText(charset).takeIf { it.isNotBlank() }
                } catch (_: Exception) { null }
            } else null

            val request = CallRequest(method, path, query, body)

            // GET is dispatched in the current coroutine context; every other verb goes through
            // withMainThread.
            if (method == "GET") {
                // GET requests run on the calling thread; other verbs on the main thread.
                val result = api.handle(request)
                writeResponse(context, result)
            } else {
                val result = withMainThread {
                    api.handle(request)
                }
                writeResponse(context, result)
            }
        }

        /**
         * The block runs directly when no main Handler exists or when already on the main looper;
         * otherwise it is switched to Dispatchers.Main and the caller suspends until it completes.
         */
        internal suspend fun <T> withMainThread(block: suspend () -> T): T {
            if (mainHandler == null) return block()
            if (Looper.myLooper() == Looper.getMainLooper()) return block()

            return withContext(Dispatchers.Main) { block() }
        }

        private suspend fun writeResponse(context: RoutingContext, result: CallResult) {
            // Headers are added before respond, because responding sends the headers.
            result.headers.forEach { (k, v) -> context.call.response.header(k, v) }
            // Maps the numeric code to a Ktor status, e.g. 404 to NotFound.
            val status = HttpStatusCode.fromValue(result.statusCode)
            return when (result) {
                is CallResult.JsonResponse   -> context.call.respondText(result.value, ContentType.Application.Json, status)
                is CallResult.TextResponse   -> context.call.respondText(result.value, ContentType.Text.Plain, status)
                is CallResult.BinaryResponse -> context.call.respondBytes(result.bytes, ContentType.parse(result.contentType), status)
            }
        }
    }
}
