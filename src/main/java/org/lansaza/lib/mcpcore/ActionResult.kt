/*
 * The outcome of a dispatched action: Success carries the handler's data, while Error carries a
 * code, a message and an optional stack trace.
 */
package org.lansaza.lib.mcpcore

sealed class ActionResult {

    data class Success(val data: Any?) : ActionResult()
    data class Error(
        val code: String,
        val message: String,
        val stackTrace: String? = null,
    ) : ActionResult()
}
