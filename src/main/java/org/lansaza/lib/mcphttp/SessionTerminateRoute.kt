/*
 * Answers every request it handles with 501 Not Implemented and a plain-text message about session
 * termination.
 */
package org.lansaza.lib.mcphttp

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

internal class SessionTerminateRoute {
    suspend fun RoutingContext.invoke() {
        call.response.status(HttpStatusCode.NotImplemented)
        call.respond("Session termination not supported yet")
    }
}
