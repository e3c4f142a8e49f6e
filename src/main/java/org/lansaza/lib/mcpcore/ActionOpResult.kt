/*
 * The outcome of one operation, keyed by opId, with an ok flag and optional result or error text.
 */
package org.lansaza.lib.mcpcore

data class ActionOpResult(
    val opId: String,
    val ok: Boolean,
    val result: Any? = null,
    val error: String? = null,
    val message: String? = null,
    val suggestion: String? = null,
)
