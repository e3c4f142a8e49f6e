package org.lansaza.lib.mcpcore

/**
 * A single step in an example.
 */
data class ExampleStep @JvmOverloads constructor(
    val description: String,
    val action: String,
    val params: Map<String, Any>,
    val expectedResult: Map<String, Any>? = null
)
