package org.lansaza.lib.mcphttp

import kotlinx.coroutines.CoroutineScope

// The scope is ignored; the block runs and its result is returned as is.
internal suspend fun <T> ScopedBlockLambda(
    scope: CoroutineScope,
    block: suspend () -> T,
): T {
    // Exceptions thrown by block pass through unchanged; nothing here catches them.
    return block()
}
