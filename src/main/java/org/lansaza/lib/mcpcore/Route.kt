package org.lansaza.lib.mcpcore

/**
 * The HTTP verb and path a method answers on.
 */
data class Route(
    val verb: HttpVerb,
    val path: String,
)
