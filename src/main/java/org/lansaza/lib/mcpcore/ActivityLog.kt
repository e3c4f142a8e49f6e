package org.lansaza.lib.mcpcore

import org.lansaza.lib.Logger

/**
 * Writes one log line per editor API call: the method, its parameters, whether it succeeded and
 * a short result.
 */
object ActivityLog {
    private const val TAG = "McpActivity"

    fun record(method: String, params: String, ok: Boolean, result: String) {
        Logger.log(TAG, "${if (ok) "OK" else "FAIL"} $method($params) -> $result")
    }
}
