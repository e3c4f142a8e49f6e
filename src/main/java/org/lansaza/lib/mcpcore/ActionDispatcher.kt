/*
 * Maps short action names onto operations from ApiOperations.methods and runs them against an
 * Editor. On first use, the map copies each named method's description, params, visibility and
 * handler into an ActionDef stored under the action name. execute looks up the name and hands the
 * ActionDef to executeDescriptor. That method checks visibility against the ApiContext policy,
 * then required params, then runs the handler and converts its data through ResultMapper. Lookup,
 * availability, missing-parameter and handler failures come back as ActionResult.Error with a
 * code, while cancellation is rethrown.
 */
package org.lansaza.lib.mcpcore

import org.lansaza.lib.editorsdk.Editor
import kotlin.coroutines.cancellation.CancellationException

object ActionDispatcher {

    /**
     * The map is built on first access, so a method missing from ApiOperations throws
     * IllegalStateException from whichever call touches actionMap first, including actionNames and
     * findAction.
     */
    private val actionMap: Map<String, ActionDef> by lazy { buildActionMap() }

    /**
     * Keys are action names, not method names, for example "setFormula" rather than
     * "setPropertyFormula".
     */
    val actionNames: Set<String> get() = actionMap.keys

    private fun buildActionMap(): Map<String, ActionDef> {
        // associateBy keeps the last entry when two methods share a name.
        val methods = ApiOperations.methods.associateBy { it.name }
        return buildMap {
            // Inside buildMap, this is the mutable builder, and naming it lets registerMethod
            // write entries into it.
            val map = this

            // Module operations
            registerMethod(methods, map, "addModule", "addModule")
            registerMethod(methods, map, "removeModule", "removeModule")
            registerMethod(methods, map, "duplicateModule", "duplicateModule")
            registerMethod(methods, map, "moveModule", "moveModule")

            // Property operations
            registerMethod(methods, map, "setProperty", "setProperty")
            // From here the action name differs from the method name, and callers must pass the
            // action name.
            registerMethod(methods, map, "setFormula", "setPropertyFormula")
            registerMethod(methods, map, "bindGlobal", "setPropertyGlobal")
            registerMethod(methods, map, "clearMode", "clearPropertyMode")

            // Global operations
            registerMethod(methods, map, "addGlobal", "addGlobal")
            registerMethod(methods, map, "setGlobalValue", "setGlobal")
            registerMethod(methods, map, "removeGlobal", "removeGlobal")

            // Animation operations
            registerMethod(methods, map, "addAnimation", "addAnimation")
            registerMethod(methods, map, "removeAnimation", "removeAnimation")

            // Touch event operations
            registerMethod(methods, map, "addTouch", "addTouchEvent")
            registerMethod(methods, map, "removeTouch", "removeTouchEvent")

            // Formula operations
            registerMethod(methods, map, "validateFormula", "validateFormula")
        }
    }

    private fun registerMethod(
        methods: Map<String, MethodDef>,
        map: MutableMap<String, ActionDef>,
        actionName: String,
        methodName: String,
    ) {
        // A missing method aborts the whole map build rather than skipping one action.
        val method = methods[methodName] ?: error("MethodRegistry missing method: $methodName")
        // A repeated actionName would overwrite the earlier entry.
        map[actionName] = ActionDef(
            name = actionName,
            description = method.description,
            params = method.params,
            visibility = method.visibility,
            handler = method.handler,
        )
    }

    suspend fun execute(
        editor: Editor,
        actionName: String,
        params: SettingsReader,
        policy: ApiContext = ApiContext.default(),
    ): ActionResult {
        // An unknown name is reported as an error result rather than thrown.
        val descriptor = actionMap[actionName]
            ?: return ActionResult.Error("UNKNOWN_ACTION", "Unknown action: $actionName")
        return executeDescriptor(editor, descriptor, params, policy)
    }

    suspend fun executeInMode(
        editor: Editor,
        actionName: String,
        params: SettingsReader,
        restrictedMethodsEnabled: Boolean,
    ): ActionResult {
        // The policy comes from PairFactory.createPair with the flag instead of
        // ApiContext.default().
        return execute(editor, actionName, params, PairFactory.createPair(restrictedMethodsEnabled))
    }

    suspend fun executeDescriptor(
        editor: Editor,
        descriptor: ActionDef,
        params: SettingsReader,
        policy: ApiContext = ApiContext.default(),
    ): ActionResult {
        // Visibility is checked before parameters, so an unavailable action reports NOT_AVAILABLE
        // even when required params are missing.
        if (!descriptor.visibility.isAvailable(policy)) {
            return ActionResult.Error("NOT_AVAILABLE", "Action not available in this build: ${descriptor.name}")
        }

        // Only presence is checked: a required param whose getExpression is null stops the loop,
        // and the first one in declaration order is reported, while types and values are left to
        // the handler.
        for (paramDef in descriptor.params) {
            if (paramDef.required) {
                val value = params.getExpression(paramDef.name)
                if (value == null) {
                    return ActionResult.Error("MISSING_PARAM", "${paramDef.name} is required")
                }
            }
        }

        // Exceptions other than cancellation from both the handler and ResultMapper become INTERNAL_ERROR; the stack trace
        // is attached only when the policy allows it.
        return try {
            val data = descriptor.handler(editor, params)
            with(ResultMapper) { data.toResult() }
        } catch (e: CancellationException) {
            // CancellationException is itself an Exception, so this clause must stay ahead of the
            // general catch, or coroutine cancellation would turn into INTERNAL_ERROR.
            throw e
        } catch (e: Exception) {
            ActionResult.Error(
                "INTERNAL_ERROR",
                e.message ?: "Unknown error",
                if (policy.includeStackTrace()) e.stackTraceToString() else null,
            )
        }
    }

    /**
     * Returns null for an unknown name instead of an error result, and its first call builds the
     * map.
     */
    fun findAction(actionName: String): ActionDef? = actionMap[actionName]
}
