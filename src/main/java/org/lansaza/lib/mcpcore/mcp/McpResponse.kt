/*
 * Carries an HTTP status, JSON body and, after initialize, the new session id.
 */
package org.lansaza.lib.mcpcore.mcp

data class McpResponse(
    val status: Int,
    val body: String,
    val sessionId: String? = null
)
