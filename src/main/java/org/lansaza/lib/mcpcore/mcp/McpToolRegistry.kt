/*
 * Builds a lazily computed catalog of MCP tool definitions from three sources: the dispatcher's
 * actions, a fixed set of read-only API query methods, and one batch tool. Parameter lists from
 * both sources are copied into ParamInfo and turned into JSON Schema object maps by
 * buildInputSchema. The catalog is built once, on first access. findTool looks names up through a
 * second lazy map built from that catalog. getToolDescriptors reshapes each definition into the
 * plain map form sent to MCP clients.
 */
package org.lansaza.lib.mcpcore.mcp

import org.lansaza.lib.mcpcore.ActionDispatcher
import org.lansaza.lib.mcpcore.ApiOperations
import org.lansaza.lib.mcpcore.ParamType

/**
 * Builds the catalog of MCP tools from API operations and action dispatcher.
 */
object McpToolRegistry {

    /**
     * Tools in this set get a destructiveHint annotation; a name here that is not a dispatcher
     * action never matches anything.
     */
    private val destructiveTools = setOf(
        "removeModule", "removeGlobal", "removeAnimation", "removeTouch"
    )

    /**
     * Actions in this set are marked readOnlyHint; query tools get that hint on their own, whether
     * or not they are listed here.
     */
    private val readOnlyTools = setOf("validateFormula")

    /**
     * Tools are added in a fixed order: actions first, then query tools in map order, then
     * executeBatch last.
     */
    val tools: List<McpToolDef> by lazy {
        buildList {
            // From ActionDispatcher
            for (name in ActionDispatcher.actionNames) {
                // A name whose lookup returns null is skipped instead of failing the whole
                // catalog.
                val action = ActionDispatcher.findAction(name) ?: continue
                add(McpToolDef(
                    name = name,
                    description = action.description,
                    inputSchema = buildInputSchema(action.params.map { p ->
                        ParamInfo(p.name, p.type, p.required, p.description)
                    }),
                    source = McpToolSource.ACTION,
                    methodName = name,
                    annotations = buildMap {
                        // The two checks are independent, so a name present in both sets would
                        // carry both hints.
                        if (name in destructiveTools) put("destructiveHint", true)
                        if (name in readOnlyTools) put("readOnlyHint", true)
                    }
                ))
            }

            // From ApiOperations (only read-only query operations)
            val queryOps = mapOf(
                "getTree" to "getModuleTree",
                "getSpecs" to "getModuleSpecs",
                "getFormulas" to "getFormulaCatalog",
                "getModuleTypes" to "getAvailableModuleTypes",
                "getGlobals" to "getGlobals",
                "renderPreview" to "renderPreview",
                "getProperties" to "getProperties",
                "getAnimations" to "getAnimations",
                "getTouchEvents" to "getTouchEvents",
                "getPresetInfo" to "getPresetInfo",
                "listFonts" to "listFonts",
                "listIconPacks" to "listIconPacks",
                "listImages" to "listImages",
                "listResources" to "listResources",
                "exportJson" to "exportJson",
                "getValidationRequirements" to "getValidationRequirements",
                "getLayout" to "getLayout",
                "getExamples" to "getExamples",
                "getOpenApi" to "getOpenApi"
            )
            // Keys are the exposed tool names and values are the ApiOperations method names; for
            // example, tool "getTree" resolves to method "getModuleTree". A method that is not
            // found silently drops its tool.
            for ((toolName, methodName) in queryOps) {
                val method = ApiOperations.methods.find { it.name == methodName } ?: continue
                add(McpToolDef(
                    name = toolName,
                    description = method.description,
                    inputSchema = buildInputSchema(method.params.map { p ->
                        ParamInfo(p.name, p.type, p.required, p.description)
                    }),
                    source = McpToolSource.QUERY,
                    methodName = methodName,
                    annotations = mapOf("readOnlyHint" to true)
                ))
            }

            // Batch execution tool
            add(McpToolDef(
                name = "executeBatch",
                description = "Execute multiple actions atomically. Supports \$opId references between operations.",
                inputSchema = mapOf(
                    "type" to "object",
                    "properties" to mapOf(
                        "operations" to mapOf(
                            "type" to "array",
                            "description" to "List of operations: [{opId, action, params}]. Use \$opId in params to reference previous results.",
                            "items" to mapOf(
                                "type" to "object",
                                "properties" to mapOf(
                                    "opId" to mapOf("type" to "string", "description" to "Unique operation ID"),
                                    "action" to mapOf("type" to "string", "description" to "Action name"),
                                    "params" to mapOf("type" to "object", "description" to "Action parameters", "additionalProperties" to true)
                                ),
                                "required" to listOf("opId", "action")
                            )
                        )
                    ),
                    "required" to listOf("operations")
                ),
                source = McpToolSource.BATCH,
                methodName = "executeBatch"
            ))
        }
    }

    /**
     * associateBy keeps the last definition for a duplicate name, so a query tool or executeBatch
     * would shadow an action that has the same name.
     */
    private val toolsByName: Map<String, McpToolDef> by lazy {
        tools.associateBy { it.name }
    }

    /**
     * Returns null for a name that is not in the catalog.
     */
    fun findTool(name: String): McpToolDef? = toolsByName[name]

    /** Returns all tool definitions in MCP format. */
    fun getToolDescriptors(): List<Map<String, Any>> {
        return tools.map { tool ->
            buildMap<String, Any> {
                put("name", tool.name)
                put("description", tool.description)
                put("inputSchema", tool.inputSchema)
                // Definitions with no hints, such as executeBatch, produce a descriptor with no
                // annotations key at all.
                if (tool.annotations.isNotEmpty()) {
                    put("annotations", tool.annotations)
                }
            }
        }
    }

    private fun buildInputSchema(params: List<ParamInfo>): Map<String, Any> {
        val properties = mutableMapOf<String, Any>()
        val required = mutableListOf<String>()

        for (p in params) {
            properties[p.name] = buildMap<String, Any> {
                // JSON parameters are declared only as "object", with no nested properties.
                put("type", when (p.type) {
                    ParamType.STRING -> "string"
                    ParamType.INT -> "integer"
                    ParamType.FLOAT -> "number"
                    ParamType.BOOLEAN -> "boolean"
                    ParamType.JSON -> "object"
                })
                // An empty description is left out rather than emitted as an empty string.
                if (p.description.isNotEmpty()) put("description", p.description)
            }
            if (p.required) required.add(p.name)
        }

        return buildMap {
            put("type", "object")
            // With no parameters the schema is just {"type": "object"}. One required STRING
            // parameter "id" gives properties {"id": {"type": "string"}} and required ["id"].
            if (properties.isNotEmpty()) put("properties", properties)
            if (required.isNotEmpty()) put("required", required)
        }
    }

    /**
     * This shared shape lets the same schema builder accept parameters from both the dispatcher
     * actions and the API methods.
     */
    private data class ParamInfo(
        val name: String,
        val type: ParamType,
        val required: Boolean,
        val description: String
    )
}
