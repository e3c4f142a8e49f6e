/*
 * Forwards each call to McpHttpServer.handleRequest, together with the handler and session id
 * fixed at construction.
 */
package org.lansaza.lib.mcphttp

import io.ktor.server.routing.m1_2

import org.lansaza.lib.mcpcore.McpRequestHandler

internal class SessionRouteC(
    private val handler: McpRequestHandler,
    private val sessionId: String
) {
    suspend operator fun invoke(call: m1_2) {
        McpHttpServer.handleRequest(call, handler, sessionId)
    }
}
