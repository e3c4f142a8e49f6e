package org.lansaza.lib.mcpcore

/**
 * One REST call as the HTTP server hands it over: query holds the query parameters (first value
 * of each, tokens left out); body is null for GET and for blank bodies.
 */
data class CallRequest(
    val method: String,
    val path: String,
    val query: Map<String, String> = emptyMap(),
    val body: String? = null,
)
