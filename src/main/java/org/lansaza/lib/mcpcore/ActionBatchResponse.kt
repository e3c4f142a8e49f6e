/*
 * Outcome of a batch, with one result for each op that was attempted.
 */
package org.lansaza.lib.mcpcore

data class ActionBatchResponse(
    val ok: Boolean,
    val results: List<ActionOpResult>,
)
