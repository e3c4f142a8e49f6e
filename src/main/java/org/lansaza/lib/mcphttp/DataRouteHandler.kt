package org.lansaza.lib.mcphttp

import mcpsession.McpSession
import io.ktor.server.routing.RoutingContext
import io.ktor.server.response.respond

/**
 * Reads the current data from [McpSession] and returns {"data": {...}}.
 */
class DataRouteHandler(private val session: McpSession) {

    suspend operator fun invoke(context: RoutingContext) {
        // The session's data is fetched on every request and wrapped unchanged under "data".
        val data = session.currentData()
        context.call.respond(mapOf("data" to data))
    }
}
