/*
 * Collects a method's description, parameters, handler, batch flag and visibility through mutable
 * setters, and then build() freezes them into a MethodDef. Parameters keep the order in which
 * param() was called. A later visibility call overwrites an earlier one.
 */
package org.lansaza.lib.mcpcore

import org.lansaza.lib.editorsdk.Editor

class MethodDefBuilder(
    private val name: String,
    private val route: Route,
) {
    private val params = mutableListOf<ActionParam>()
    var description: String = ""
    private var handler: (suspend (Editor, SettingsReader) -> Any)? = null
    private var batchOnly: Boolean = false
    private var visibility: Visibility = Visibility.PUBLIC

    fun param(name: String, type: ParamType, required: Boolean = false, default: String? = null, description: String = "") {
        params.add(ActionParam(name, type, required, default, description))
    }

    fun handler(fn: suspend (Editor, SettingsReader) -> Any) {
        this.handler = fn
    }

    fun markBatchOnly() {
        batchOnly = true
    }

    fun makeDebugOnly() {
        visibility = Visibility.DEBUG_ONLY
    }

    fun makeExperimental() {
        visibility = Visibility.EXPERIMENTAL
    }

    fun visibility(v: Visibility) {
        visibility = v
    }

    /**
     * Throws IllegalStateException if handler() was never called. The parameter list is copied, so
     * later param() calls don't change the built value.
     */
    fun build(): MethodDef {
        return MethodDef(
            name,
            route,
            description,
            params.toList(),
            handler ?: throw IllegalStateException("Handler required for method $name"),
            batchOnly,
            visibility,
        )
    }
}
