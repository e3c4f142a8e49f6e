package session

import android.net.Uri
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.lansaza.lib.mcphttp.relay.RelayRequest
import org.lansaza.lib.mcphttp.relay.RelayResponse

/**
 * The server's session bridge: a client of another device's editor session over a WebSocket,
 * speaking the relay's protocol. Each call goes out as a [RelayRequest] (the device answers it
 * through its RelayHttpHandler, as it answers the relay backend) and its answer is the
 * [RelayResponse] carrying the same id.
 */
class RelayMcpSession(
    private val httpClient: OkHttpClient = HTTP_CLIENT,
) : McpSession {

    private val gson = Gson()
    private val pending = ConcurrentHashMap<String, CompletableDeferred<RelayResponse>>()

    @Volatile
    private var socket: WebSocket? = null

    @Volatile
    private var device: String? = null

    /** Why the last session ended from the other side, told to the next call. */
    @Volatile
    private var closeReason: String? = null

    override suspend fun connect(wsUrl: String): McpSession.Result {
        disconnect()
        closeReason = null
        val opened = CompletableDeferred<String?>()
        val ws = try {
            httpClient.newWebSocket(Request.Builder().url(wsUrl).build(), Listener(opened))
        } catch (e: IllegalArgumentException) {
            return failure("Invalid WebSocket URL: $wsUrl")
        }
        socket = ws
        return try {
            withTimeout(TIMEOUT_MS) { opened.await() }?.let { throw IOException(it) }
            // The device names itself (its app) and its loaded preset in its ping answer.
            val ping = call("GET", "/api/ping")
            if (ping.status != 200) throw IOException(errorOf(ping))
            device = JsonParser.parseString(ping.body).asJsonObject["app"]?.asString
            McpSession.Result(true, data = parse(ping.body), device = device)
        } catch (e: Exception) {
            drop(ws, null)
            ws.cancel()
            failure(if (e is TimeoutCancellationException) "Timed out connecting to $wsUrl" else e.message ?: "Connect failed")
        }
    }

    /**
     * Loads the preset JSON [layout], or the file at [srcPath] (a path or a URI on the device),
     * into the device's editor; the editor's own rules decide (one of the two is needed).
     */
    override suspend fun loadPreset(name: String, layout: String?, srcPath: String?): McpSession.Result = exchange {
        val uri = srcPath?.let { if (it.startsWith("/")) Uri.fromFile(File(it)).toString() else it }
        val reply = call("POST", "/api/preset/load", gson.toJson(mapOf("json" to layout, "uri" to uri)))
        if (reply.status != 200) failure(errorOf(reply))
        else McpSession.Result(true, data = mapOf("status" to "loading", "name" to name), device = device)
    }

    override suspend fun getStatus(): McpSession.Result = exchange {
        val reply = call("GET", "/api/status")
        if (reply.status != 200) failure(errorOf(reply))
        else McpSession.Result(
            true,
            data = mapOf("connected" to true, "device" to device, "preset" to parse(reply.body)?.get("data")),
            device = device,
        )
    }

    override suspend fun disconnect(): McpSession.Result {
        val ws = socket ?: return failure("Not connected")
        drop(ws, null)
        closeReason = null
        ws.close(NORMAL_CLOSURE, null)
        return McpSession.Result(true)
    }

    private suspend fun exchange(block: suspend () -> McpSession.Result): McpSession.Result =
        try {
            block()
        } catch (e: TimeoutCancellationException) {
            failure("The session did not answer")
        } catch (e: IOException) {
            failure(e.message ?: "Session call failed")
        }

    /** Sends one request down the socket and waits for the answer with its id. */
    private suspend fun call(method: String, path: String, body: String? = null): RelayResponse {
        val ws = socket ?: throw IOException(closeReason ?: "Not connected")
        val id = UUID.randomUUID().toString()
        val answer = CompletableDeferred<RelayResponse>()
        pending[id] = answer
        try {
            val headers = if (body != null) mapOf("Content-Type" to "application/json") else emptyMap()
            if (!ws.send(gson.toJson(RelayRequest(id = id, method = method, path = path, headers = headers, body = body)))) {
                throw IOException(closeReason ?: "Session closed")
            }
            return withTimeout(TIMEOUT_MS) { answer.await() }
        } finally {
            pending.remove(id)
        }
    }

    /** Forgets [ws] if it is the current socket and fails the calls waiting on it. */
    private fun drop(ws: WebSocket, reason: String?) {
        if (socket !== ws) return
        socket = null
        device = null
        closeReason = reason
        val error = IOException(reason ?: "Session closed")
        pending.values.forEach { it.completeExceptionally(error) }
    }

    private fun parse(body: String?): Map<String, Any?>? = try {
        @Suppress("UNCHECKED_CAST")
        gson.fromJson(body, Map::class.java) as? Map<String, Any?>
    } catch (e: Exception) {
        null
    }

    /** The message of an error answer: {"error": {"message": ..}} from the API, {"error": ".."} from the handler. */
    private fun errorOf(reply: RelayResponse): String {
        val error: JsonElement? = try {
            JsonParser.parseString(reply.body ?: "").asJsonObject["error"]
        } catch (e: Exception) {
            null
        }
        return when {
            error == null || error.isJsonNull -> "HTTP ${reply.status}"
            error.isJsonObject -> error.asJsonObject["message"]?.asString ?: "HTTP ${reply.status}"
            else -> error.asString
        }
    }

    private fun failure(message: String) = McpSession.Result(false, error = message)

    private inner class Listener(private val opened: CompletableDeferred<String?>) : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            opened.complete(null)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val response = try {
                gson.fromJson(text, RelayResponse::class.java)
            } catch (e: Exception) {
                Log.w(TAG, "Unreadable session message: ${e.message}")
                return
            }
            pending[response.id]?.complete(response)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            drop(webSocket, reason.ifEmpty { "Session closed" })
            webSocket.close(NORMAL_CLOSURE, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            drop(webSocket, reason.ifEmpty { "Session closed" })
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            val reason = t.message ?: "Session connection failed"
            opened.complete(reason)
            drop(webSocket, reason)
        }
    }

    companion object {
        private const val TAG = "RelayMcpSession"
        private const val NORMAL_CLOSURE = 1000
        private const val TIMEOUT_MS = 15_000L

        /** A read timeout of 0 keeps a quiet session socket open. */
        private val HTTP_CLIENT: OkHttpClient = OkHttpClient.Builder()
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build()
    }
}
