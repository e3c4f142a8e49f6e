package org.lansaza.lib.mcpcore

/**
 * Who may call a method: everyone, debug builds only, or callers with experimental methods on.
 */
enum class Visibility {
    PUBLIC,
    DEBUG_ONLY,
    EXPERIMENTAL;

    fun isAvailable(ctx: ApiContext): Boolean = when (this) {
        PUBLIC -> true
        DEBUG_ONLY -> ctx.debugEnabled
        EXPERIMENTAL -> ctx.experimentalEnabled
    }
}
