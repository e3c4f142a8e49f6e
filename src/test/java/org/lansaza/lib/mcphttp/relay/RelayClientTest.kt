/*
 * Drives RelayClient against a loopback WebSocket relay built with Ktor's embedded CIO server. As
 * soon as the client connects, the relay pushes two RelayRequest frames encoded as Gson JSON. It
 * then reads two RelayResponse frames back on the same socket and completes a future with them.
 * The client answers each request through a RelayHttpHandler whose editor supplier gives null.
 */
package org.lansaza.lib.mcphttp.relay

import android.app.Application
import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParser
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import java.net.ServerSocket
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.lib.mcpcore.AppMetadata
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RelayClientTest {

    @Test
    fun relayedRequestsAreAnsweredOnTheSameSocket() {
        val gson = Gson()
        val replies = CompletableFuture<List<RelayResponse>>()
        val port = ServerSocket(0).use { it.localPort }
        // A loopback relay that sends two requests and collects the answers.
        val relay = embeddedServer(CIO, port = port, host = "127.0.0.1") {
            install(WebSockets)
            routing {
                webSocket("/relay") {
                    send(Frame.Text(gson.toJson(RelayRequest(id = "r1", method = "GET", path = "/api/ping"))))
                    send(Frame.Text(gson.toJson(RelayRequest(id = "r2", method = "POST", path = "/mcp/x", body = "{}"))))
                    // Exactly two text frames are read; a non-text frame would fail the cast and
                    // leave the future incomplete, ending in the 10 s timeout below.
                    val got = (1..2).map { gson.fromJson((incoming.receive() as Frame.Text).readText(), RelayResponse::class.java) }
                    replies.complete(got)
                }
            }
        }.start(wait = false)

        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("relay_test", Context.MODE_PRIVATE)
        val statuses = mutableListOf<RelayClient.Status>()
        val client = RelayClient(RelayHttpHandler({ null }, AppMetadata.kwgtMetadata, prefs), OkHttpClient()) { status, _ ->
            statuses += status
        }
        try {
            client.connect("ws://127.0.0.1:$port/relay")
            // Answers may arrive in either order, so sorting by id puts r1 first and r2 second
            // before destructuring.
            val (ping, mcp) = replies.get(10, TimeUnit.SECONDS).sortedBy { it.id }
            assertEquals(200, ping.status)
            // With no editor, ping reports the preset as none.
            assertEquals("none", JsonParser.parseString(ping.body).asJsonObject["preset"].asString)
            // A message without a method is a JSON-RPC error, still answered with HTTP 200.
            assertEquals(200, mcp.status)
            assertEquals(-32600, JsonParser.parseString(mcp.body).asJsonObject["error"].asJsonObject["code"].asInt)
            // The callback records every status change, and the first one must be CONNECTING.
            assertEquals(RelayClient.Status.CONNECTING, statuses.first())
        } finally {
            // Disconnects the client before stopping the relay; stop(0, 500) allows no grace
            // period and at most 500 ms to shut down.
            client.disconnect()
            relay.stop(0, 500)
        }
    }
}
