/*
 * Keeps one WebSocket open to a relay and serves API calls that arrive over it. connect reports
 * CONNECTING and opens the socket. The listener then sets the connected flag and reports each
 * later state. Each incoming text is parsed, handled on a background coroutine and answered on the
 * same socket. disconnect clears the flag, closes the socket and cancels the coroutine scope.
 */
package org.lansaza.lib.mcphttp.relay

import android.util.Log
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * One WebSocket connection to the relay: each text message is a [RelayRequest], answered through
 * [dispatcher] with a [RelayResponse] on the same socket. Status changes go to [onStatus], with the
 * error text when the socket fails.
 */
class RelayClient(
    private val dispatcher: RelayHttpHandler,
    private val httpClient: OkHttpClient,
    private val onStatus: (Status, String?) -> Unit,
) {
    enum class Status { CONNECTING, CONNECTED, DISCONNECTED, ERROR }

    private val gson = Gson()
    /**
     * SupervisorJob keeps one failing request handler from cancelling the others. Handling runs on
     * IO threads, off the socket's callback thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    @Volatile
    private var socket: WebSocket? = null

    /**
     * Volatile because socket callbacks write this flag on their own threads while isConnected may
     * be read from other threads.
     */
    @Volatile
    private var connected = false

    fun isConnected(): Boolean = connected

    fun connect(url: String) {
        onStatus(Status.CONNECTING, null)
        socket = httpClient.newWebSocket(Request.Builder().url(url).build(), Listener())
    }

    fun disconnect() {
        connected = false
        socket?.close(NORMAL_CLOSURE, null)
        socket = null
        // Cancelling the scope also stops requests that are still being handled, so their replies
        // are never sent.
        scope.cancel()
    }

    private inner class Listener : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            connected = true
            onStatus(Status.CONNECTED, null)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            // An unreadable message is logged and dropped without any reply.
            val request = try {
                gson.fromJson(text, RelayRequest::class.java)
            } catch (e: Exception) {
                Log.w(TAG, "Unreadable relay message: ${e.message}")
                return
            }
            // Each request gets its own coroutine, so replies may go out in a different order than
            // the requests arrived.
            scope.launch {
                val response = dispatcher.handleRequest(request)
                webSocket.send(gson.toJson(response))
            }
        }

        /**
         * Answers the peer's close with a normal closure so the close handshake completes and
         * onClosed follows.
         */
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(NORMAL_CLOSURE, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            connected = false
            // The backend's close reason ("Unknown session", "expired") tells the manager to drop the session.
            onStatus(Status.DISCONNECTED, reason.ifEmpty { null })
        }

        /**
         * A failure carries no close reason, so the exception message, or a fixed text when it has
         * none, goes to onStatus.
         */
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            connected = false
            onStatus(Status.ERROR, t.message ?: "Relay connection failed")
        }
    }

    companion object {
        private const val TAG = "RelayClient"
        /**
         * The WebSocket close code for a normal closure, used both when this side closes and when
         * it answers the peer's close.
         */
        private const val NORMAL_CLOSURE = 1000
    }
}
