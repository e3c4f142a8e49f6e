package org.lansaza.lib.mcphttp.relay

/**
 * Response sent back through the relay.
 */
data class RelayResponse(
    val v: Int = 1,
    val id: String,
    val status: Int,
    val headers: Map<String, String> = emptyMap(),
    val body: String? = null,
    val bodyBase64: String? = null
)
