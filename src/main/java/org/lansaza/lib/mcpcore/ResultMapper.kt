/*
 * Dispatches a named API method call to its handler and turns the outcome into an ActionResult.
 * The name is looked up in a map that is built once, on first use, from ApiOperations.methods. The
 * call must then pass an availability check and a required-parameter check before the handler
 * runs, and each failure returns an Error with its own code. Handler return values go through
 * toResult, and handler exceptions become INTERNAL_ERROR results.
 */
package org.lansaza.lib.mcpcore

import app.editor.model.EditorResult
import org.lansaza.lib.editorsdk.Editor
import kotlin.coroutines.cancellation.CancellationException

object ResultMapper {

    private val methodsByName: Map<String, MethodDef> by lazy { buildMethodMap() }

    suspend fun invokeWithFlag(editor: Editor, name: String, params: SettingsReader, restrictedMethodsEnabled: Boolean): ActionResult {
        return invoke(editor, name, params, PairFactory.createPair(restrictedMethodsEnabled))
    }

    suspend fun invoke(
        editor: Editor,
        name: String,
        params: SettingsReader,
        availability: ApiContext = ApiContext.default(),
    ): ActionResult {
        val method = methodsByName[name]
            ?: return ActionResult.Error(
                code = "UNKNOWN_METHOD",
                message = "Unknown method: $name",
            )

        if (!method.visibility.isAvailable(availability)) {
            return ActionResult.Error(
                code = "NOT_AVAILABLE",
                message = "Method not available in this build: $name",
            )
        }

        // Only required params are checked, and only for presence; the first missing one in
        // declaration order is the one reported.
        method.params.forEach { paramDef ->
            if (paramDef.required && params.getExpression(paramDef.name) == null) {
                return ActionResult.Error(
                    code = "MISSING_PARAM",
                    message = "${paramDef.name} is required",
                )
            }
        }

        return try {
            val raw = method.handler(editor, params)
            raw.toResult()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ActionResult.Error(
                code = "INTERNAL_ERROR",
                message = e.message ?: "Unknown error",
                // Stack traces are only exposed when the policy allows it
                stackTrace = when {
                    availability.includeStackTrace() -> e.stackTraceToString()
                    else -> null
                },
            )
        }
    }

    /**
     * Null and Unit both become Success(null), so handlers that return no value still report
     * success. EditorResult errors keep the enum name of their code.
     */
    fun Any?.toResult(): ActionResult {
        return when (this) {
            null -> ActionResult.Success(null)
            is Unit -> ActionResult.Success(null)
            is EditorResult.Success<*> -> ActionResult.Success(data)
            is EditorResult.Error -> ActionResult.Error(
                code = code.name,
                message = message,
            )
            else -> ActionResult.Success(this)
        }
    }

    fun findMethod(name: String): MethodDef? {
        return methodsByName[name]
    }

    /**
     * associateBy keeps the last method when two methods share a name.
     */
    private fun buildMethodMap(): Map<String, MethodDef> {
        val allMethods = ApiOperations.methods
        return allMethods.associateBy { it.name }
    }
}
