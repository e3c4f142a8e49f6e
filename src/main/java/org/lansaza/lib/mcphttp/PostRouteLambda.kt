/*
 * Passes a routed request and its handler to McpHttpServer.handleRequest, with the method fixed as
 * "POST".
 */
package org.lansaza.lib.mcphttp

import io.ktor.server.routing.RoutingContext
import org.lansaza.lib.mcpcore.McpRequestHandler

private suspend fun PostRouteLambda(
    call: RoutingContext,
    handler: McpRequestHandler,
) {
    McpHttpServer.handleRequest(call, handler, "POST")
}
