/*
 * Serves an MCP POST request. It checks the "code" call parameter with ApiTokenStore, reads the
 * body and passes the body and the Mcp-Session-Id header to a ConnectAction that runs through
 * McpHttpServer.withMainThread. The status in the result decides the reply: a status of 202 sends
 * an empty Accepted response. Any other status sends the result body as JSON with that status, and
 * adds a session id header when the result has one.
 */
package org.lansaza.lib.mcphttp

import android.content.SharedPreferences
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.request.header
import io.ktor.server.request.receiveText
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import org.lansaza.lib.mcpcore.ApiTokenStore
import org.lansaza.lib.mcpcore.mcp.McpRequestHandler

internal class McpPostRoute(
    private val prefs: SharedPreferences,
    private val handler: McpRequestHandler,
) {
    suspend fun RoutingContext.invoke() {
        val code = call.parameters["code"] ?: ""
        // A failed check stops here with 401 and a JSON error object, so the body is never read.
        if (!ApiTokenStore.isValidToken(prefs, code)) {
            call.response.status(HttpStatusCode.Unauthorized)
            call.respond(mapOf("error" to mapOf("code" to "UNAUTHORIZED", "message" to "Invalid session code")))
            return
        }
        // An unreadable body is treated as empty
        val bodyText = try {
            call.receiveText()
        } catch (e: Exception) {
            ""
        }
        val sessionId = call.request.header("Mcp-Session-Id")
        // The route suspends until McpHttpServer.withMainThread returns the status, body text and
        // optional session id for this request.
        val statusAndResponse = McpHttpServer.withMainThread(
            ConnectAction(handler, bodyText, sessionId)::invoke
        )
        if (statusAndResponse.status == 202) {
            call.response.status(HttpStatusCode.Accepted)
            call.respond("")
        } else {
            val sessionIdValue = statusAndResponse.sessionId
            // For example, a result with status 200 and session id "abc" produces a 200 JSON reply
            // with the header Mcp-Session-Id: abc.
            if (sessionIdValue != null) {
                call.response.header("Mcp-Session-Id", sessionIdValue)
            }
            call.respondText(
                statusAndResponse.body,
                ContentType.Application.Json,
                HttpStatusCode.fromValue(statusAndResponse.status)
            )
        }
    }
}
