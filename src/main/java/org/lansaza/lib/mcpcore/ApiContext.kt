package org.lansaza.lib.mcpcore

/**
 * Which methods a caller may reach: debug-only methods need debugEnabled, experimental ones
 * experimentalEnabled. Stack traces of failures are shown only in debug.
 */
data class ApiContext(
    val debugEnabled: Boolean = false,
    val experimentalEnabled: Boolean = false,
) {
    fun includeStackTrace(): Boolean = debugEnabled

    companion object {
        /** Public methods only. */
        fun default(): ApiContext = ApiContext()
    }
}
