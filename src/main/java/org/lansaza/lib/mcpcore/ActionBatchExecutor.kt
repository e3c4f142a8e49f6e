/*
 * Runs a list of operations against an editor inside one transaction, dispatching each through
 * ActionDispatcher after resolving its parameters. A string parameter of the exact form "$opId" is
 * replaced by an id taken from that earlier op's successful result. A reference to a failed op or
 * an op not yet run fails the current op with UNRESOLVED_REF, and that op is never dispatched.
 * Successful data goes into resultMap and failed ids into failedOps, so references only work when
 * the referenced op comes earlier in the list.
 */
package org.lansaza.lib.mcpcore

import com.google.gson.Gson
import org.lansaza.lib.editorsdk.Editor

object ActionBatchExecutor {

    private val gson = Gson()
    private val refPattern = Regex("^\\$([a-zA-Z0-9_]+)$")

    /**
     * The overall ok is true only when every recorded result is ok, so an empty ops list gives ok
     * = true with no results. Ops skipped after a stopOnError break get no entry.
     */
    suspend fun executeBatch(
        editor: Editor,
        ops: List<ActionOp>,
        stopOnError: Boolean = false,
        policy: ApiContext = ApiContext.default(),
    ): ActionBatchResponse {
        val results = mutableListOf<ActionOpResult>()
        val resultMap = mutableMapOf<String, Any?>()
        val failedOps = mutableSetOf<String>()

        editor.beginTransaction()
        try {
            for (op in ops) {
                // On a reference error the partially resolved map is discarded.
                val (resolvedParams, refError) = resolveParams(op.params, resultMap, failedOps)

                if (refError != null) {
                    failedOps.add(op.opId)
                    results.add(
                        ActionOpResult(
                            opId = op.opId,
                            ok = false,
                            error = "UNRESOLVED_REF",
                            message = refError,
                        )
                    )
                    if (stopOnError) break
                    continue
                }

                val actionResult = ActionDispatcher.execute(
                    editor, op.action, ActionArgs(resolvedParams), policy,
                )

                when (actionResult) {
                    is ActionResult.Success -> {
                        // Only success data is stored, so a later "$opId" to this op can resolve.
                        // Error ops go to failedOps and produce the "failed operation" message
                        // instead.
                        resultMap[op.opId] = actionResult.data
                        results.add(
                            ActionOpResult(opId = op.opId, ok = true, result = actionResult.data)
                        )
                    }
                    is ActionResult.Error -> {
                        failedOps.add(op.opId)
                        results.add(
                            ActionOpResult(
                                opId = op.opId,
                                ok = false,
                                error = actionResult.code,
                                message = actionResult.message,
                            )
                        )
                        if (stopOnError) break
                    }
                }
            }
        } finally {
            // Runs even if dispatch throws, keeping it paired with beginTransaction.
            editor.endTransaction()
        }

        return ActionBatchResponse(
            ok = results.all { it.ok },
            results = results,
        )
    }

    /**
     * Delegates with the policy that PairFactory.createPair returns for the flag.
     */
    suspend fun executeBatch(
        editor: Editor,
        ops: List<ActionOp>,
        stopOnError: Boolean,
        restrictedMethodsEnabled: Boolean,
    ): ActionBatchResponse = executeBatch(editor, ops, stopOnError, PairFactory.createPair(restrictedMethodsEnabled))

    // Replaces "$opId" string values with the id taken from that op's earlier result.
    fun resolveParams(
        params: Map<String, Any?>,
        resultMap: Map<String, Any?>,
        failedOps: Set<String> = emptySet(),
    ): Pair<Map<String, Any?>, String?> {
        val resolved = mutableMapOf<String, Any?>()
        for ((key, value) in params) {
            // Only whole-string matches count: "$abc" is a reference, while "id $abc" or "$a-b"
            // passes through unchanged. Non-string values, including nested maps, are copied as
            // they are.
            val match = if (value is String) refPattern.matchEntire(value) else null
            if (match != null) {
                val refOpId = match.groupValues[1]
                if (refOpId in failedOps) {
                    return resolved to "Reference \$${refOpId} points to a failed operation"
                }
                if (refOpId !in resultMap) {
                    return resolved to "Reference \$${refOpId} points to a nonexistent operation"
                }
                // For example, a referenced result {"id": "m1", "name": "x"} becomes "m1".
                resolved[key] = extractId(resultMap[refOpId])
            } else {
                resolved[key] = value
            }
        }
        return resolved to null
    }

    private fun extractId(value: Any?): Any? {
        if (value == null) return null
        if (value is Map<*, *>) {
            // "id" wins over "moduleId". A missing or null id falls through to moduleId, and a map
            // with neither is passed whole.
            return value["id"] ?: value["moduleId"] ?: value
        }
        try {
            // Non-map objects are serialized with Gson. For primitives and arrays, asJsonObject
            // throws and is caught, so a plain String result is returned as itself.
            val json = gson.toJsonTree(value).asJsonObject
            if (json.has("id")) return json["id"].asString
            if (json.has("moduleId")) return json["moduleId"].asString
        } catch (e: Exception) {
            // Not a JSON object: fall back to the value itself
        }
        return value
    }
}
