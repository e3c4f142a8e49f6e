package org.lansaza.lib.mcphttp

import org.lansaza.lib.mcpcore.mcp.McpRequestHandler
import org.lansaza.lib.mcpcore.mcp.McpResponse

/**
 * Passes a session id and message body to [McpRequestHandler].
 */
class ConnectAction(
    private val handler: McpRequestHandler,
    private val body: String,
    private val sessionId: String?
) {
    /**
     * Every call forwards the same session id and body fixed at construction.
     */
    suspend operator fun invoke(): McpResponse =
        handler.handleMessage(body, sessionId)
}
