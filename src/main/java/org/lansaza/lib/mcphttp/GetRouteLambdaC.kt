/*
 * Passes a routed request and its handler to McpHttpServer.handleRequest, with the method fixed as
 * "GET".
 */
package org.lansaza.lib.mcphttp

import io.ktor.server.routing.RoutingContext
import org.lansaza.lib.mcpcore.McpRequestHandler

private suspend fun GetRouteLambdaC(
    call: RoutingContext,
    handler: McpRequestHandler,
) {
    McpHttpServer.handleRequest(call, handler, "GET")
}
