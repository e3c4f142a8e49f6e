package org.lansaza.lib.mcphttp

import org.lansaza.lib.mcpcore.CallRequest
import org.lansaza.lib.mcpcore.CallResult
import org.lansaza.lib.mcpcore.McpRequestHandler

/**
 * Forwards a CallRequest to the given McpRequestHandler and returns its result.
 */
internal class DispatchCallLambda(
    private val handler: McpRequestHandler,
    private val call: CallRequest,
) : suspend () -> CallResult {
    /**
     * The handler runs on each invoke, not when this object is created.
     */
    override suspend fun invoke(): CallResult = handler.handle(call)
}
