package org.lansaza.lib.mcphttp

import com.google.gson.Gson
import mcpsession.McpSession
import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

/**
 * Reads the optional JSON body and passes its "json" field to the session.
 * Returns {"data": {"status": "loading"}}, or an error object if the session fails.
 * A body that cannot be read or parsed counts as no input.
 */
class LoadRouteHandler(private val gson: Gson, private val session: McpSession) {

    suspend operator fun invoke(context: RoutingContext) {
        val call = context.call
        val data = try {
            val body = call.receiveText()
            if (body.isNotBlank()) {
                @Suppress("UNCHECKED_CAST")
                gson.fromJson(body, Map::class.java) as? Map<String, Any?>
            } else null
        } catch (e: Exception) {
            // Read or parse failures, such as malformed JSON, count as no input rather than an
            // error.
            null
        }
        // A missing body, a missing field or a JSON null all pass null to load.
        val json = data?.get("json")?.toString()
        try {
            session.load(json)
            call.respond(mapOf("data" to mapOf("status" to "loading")))
        } catch (e: Exception) {
            // The status is set before respond so that the error body goes out as 500.
            call.response.status(HttpStatusCode.InternalServerError)
            call.respond(mapOf("error" to mapOf(
                "code" to "SESSION_ERROR",
                "message" to (e.message ?: "Load failed"),
            )))
        }
    }
}
