package org.lansaza.lib.mcpcore

/**
 * Example definition.
 */
data class ExampleDef(
    val id: String,
    val title: String,
    val description: String,
    val lesson: String,
    val steps: List<ExampleStep>
)
