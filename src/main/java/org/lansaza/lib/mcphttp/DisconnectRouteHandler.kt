/*
 * Ends the McpSession it was built with, then answers the caller with a fixed disconnected status.
 */
package org.lansaza.lib.mcphttp

import mcpsession.McpSession
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

/**
 * Disconnects the session.
 * Returns {"data": {"status": "disconnected"}}.
 */
class DisconnectRouteHandler(private val session: McpSession) {

    suspend operator fun invoke(context: RoutingContext) {
        // If disconnect throws, the exception leaves this handler and the status reply below is
        // not sent.
        session.disconnect()
        context.call.respond(mapOf("data" to mapOf("status" to "disconnected")))
    }
}
