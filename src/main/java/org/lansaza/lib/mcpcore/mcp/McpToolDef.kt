package org.lansaza.lib.mcpcore.mcp

/**
 * A tool definition for MCP tool exposure.
 */
data class McpToolDef(
    val name: String,
    val description: String,
    val inputSchema: Map<String, Any>, // JSON Schema as a Map
    val source: McpToolSource,
    val methodName: String,
    val annotations: Map<String, Boolean> = emptyMap()
)
