/*
 * Forwards a routed request and its handler to McpHttpServer.handleRequest, passing the caller's
 * method string through unchanged.
 */
package org.lansaza.lib.mcphttp

import io.ktor.server.routing.RoutingContext
import org.lansaza.lib.mcpcore.McpRequestHandler

private suspend fun MethodRouteLambdaI(
    call: RoutingContext,
    handler: McpRequestHandler,
    method: String,
) {
    McpHttpServer.handleRequest(call, handler, method)
}
