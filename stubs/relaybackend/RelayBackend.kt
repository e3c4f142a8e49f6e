/*
 * Stand-in for the remote editor's relay backend (BuildConfig.RELAY_BACKEND_URL; not served),
 * listening on loopback: POST /editor/session/create gives a session code for a purchase token
 * (none: 403), and /relay?token=<code> is the WebSocket the app's relay client holds (an unknown
 * code is closed with "Unknown session"). /session?token=<code> is the other side of a session (a
 * remote editor client such as the server's session bridge): each request JSON it sends goes down
 * the app's relay socket and the answer comes back to it. forward() does the same for one request;
 * expire() ends a session.
 */
package relaybackend

import com.google.gson.Gson
import com.google.gson.JsonParser
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

class RelayBackend {
    private val gson = Gson()
    private val sessions = ConcurrentHashMap<String, Any>()
    private val pending = ConcurrentHashMap<String, CompletableDeferred<String>>()
    private var server: EmbeddedServer<*, *>? = null

    var port = 0
        private set

    val url: String get() = "http://127.0.0.1:$port"

    /** Session codes handed out, oldest first. */
    val codes = mutableListOf<String>()

    fun start(): RelayBackend {
        val engine = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            install(WebSockets)
            routing {
                post("/editor/session/create") {
                    val token = JsonParser.parseString(call.receiveText()).asJsonObject["purchaseToken"]?.asString
                    if (token.isNullOrEmpty()) {
                        call.respondText("{\"error\":\"purchase required\"}", ContentType.Application.Json, HttpStatusCode.Forbidden)
                        return@post
                    }
                    val code = UUID.randomUUID().toString().take(8)
                    sessions[code] = NO_SOCKET
                    synchronized(codes) { codes += code }
                    call.respondText(gson.toJson(mapOf("code" to code, "wsUrl" to "ws://127.0.0.1:$port/relay?token=$code")), ContentType.Application.Json)
                }
                webSocket("/relay") {
                    val code = call.request.queryParameters["token"]
                    if (code == null || !sessions.containsKey(code)) {
                        close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, "Unknown session"))
                        return@webSocket
                    }
                    sessions[code] = this
                    for (frame in incoming) {
                        if (frame !is Frame.Text) continue
                        val text = frame.readText()
                        pending.remove(JsonParser.parseString(text).asJsonObject["id"].asString)?.complete(text)
                    }
                    sessions.replace(code, this, NO_SOCKET)
                }
                webSocket("/session") {
                    val code = call.request.queryParameters["token"]
                    if (code == null || sessions[code] !is DefaultWebSocketServerSession) {
                        close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, "Unknown session"))
                        return@webSocket
                    }
                    for (frame in incoming) {
                        if (frame !is Frame.Text) continue
                        val text = frame.readText()
                        send(Frame.Text(relay(code, JsonParser.parseString(text).asJsonObject["id"].asString, text)))
                    }
                }
            }
        }.start(wait = false)
        server = engine
        port = runBlocking { engine.engine.resolvedConnectors().first().port }
        return this
    }

    /** True while the relay socket of [code] is open. */
    fun isConnected(code: String): Boolean = sessions[code] is DefaultWebSocketServerSession

    /** Sends [requestJson] (whose "id" is [id]) to the session's app and returns its answer. */
    fun forward(code: String, id: String, requestJson: String): String = runBlocking { relay(code, id, requestJson) }

    /** The WebSocket URL a remote editor client opens for the session of [code]. */
    fun sessionUrl(code: String): String = "ws://127.0.0.1:$port/session?token=$code"

    private suspend fun relay(code: String, id: String, requestJson: String): String {
        val socket = sessions[code] as? DefaultWebSocketServerSession ?: error("No relay socket for $code")
        val answer = CompletableDeferred<String>()
        pending[id] = answer
        socket.send(Frame.Text(requestJson))
        return withTimeout(10_000) { answer.await() }
    }

    /** Ends the session of [code]: its socket is closed with "Session expired". */
    fun expire(code: String) = runBlocking {
        (sessions.remove(code) as? DefaultWebSocketServerSession)?.close(CloseReason(CloseReason.Codes.NORMAL, "Session expired"))
    }

    fun stop() {
        server?.stop(0, 500)
        server = null
    }

    private companion object {
        val NO_SOCKET = Any()
    }
}
