/*
 * Carries one relayed API call: id, HTTP method, path, headers and optional body.
 */
package org.lansaza.lib.mcphttp.relay

data class RelayRequest(
    val v: Int = 1,
    val type: String = "api",
    val id: String,
    val method: String,
    val path: String,
    val headers: Map<String, String> = emptyMap(),
    val body: String? = null,
)
