/*
 * Checks a token on incoming calls. The root path and any path under /mcp/ pass without a check.
 * Every other path needs a token that ApiTokenStore accepts.
 */
package org.lansaza.lib.mcphttp

import android.content.SharedPreferences
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.OnCallContext
import io.ktor.server.application.PipelineCall
import io.ktor.server.request.header
import io.ktor.server.request.path
import io.ktor.server.response.respond
import org.lansaza.lib.mcpcore.ApiTokenStore

internal class SessionAuthInterceptor(
    private val prefs: SharedPreferences,
) {
    suspend fun OnCallContext<Unit>.invoke(request: PipelineCall) {
        val path = request.request.path()
        if (path == "/") {
            return
        }
        // The trailing slash matters: "/mcp" itself does not match this prefix and is still
        // checked.
        if (path.startsWith("/mcp/")) {
            return
        }

        // Token from the "t" or "token" query parameter, else from the Authorization header
        val token = request.request.queryParameters["t"]
            ?: request.request.queryParameters["token"]
            ?: request.request.header("Authorization")?.removePrefix("Bearer ")?.trim()

        // A missing token is checked as an empty string, and a failed check answers 401 with a
        // JSON error object.
        if (!ApiTokenStore.instance.isValidToken(prefs, token ?: "")) {
            request.response.status(HttpStatusCode.Unauthorized)
            request.respond(mapOf("error" to mapOf("code" to "UNAUTHORIZED", "message" to "Invalid or missing token")))
        }
    }
}
