package org.lansaza.lib.mcpcore

/**
 * One declared parameter of a method; default is the value documented when it is left out.
 */
data class ActionParam(
    val name: String,
    val type: ParamType,
    val required: Boolean = false,
    val default: String? = null,
    val description: String = "",
)
