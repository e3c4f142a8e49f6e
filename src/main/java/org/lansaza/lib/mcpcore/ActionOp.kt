/*
 * A requested action: an operation id, an action name and a parameter map that is empty by
 * default.
 */
package org.lansaza.lib.mcpcore

data class ActionOp(
    val opId: String,
    val action: String,
    val params: Map<String, Any> = emptyMap(),
)
