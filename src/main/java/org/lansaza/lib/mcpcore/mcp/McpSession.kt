/*
 * Holds a random 16-character id made from lowercase letters and digits, drawn with SecureRandom,
 * plus an initialized flag that can only be set from inside the class.
 */
package org.lansaza.lib.mcpcore.mcp

import java.security.SecureRandom
import kotlin.random.asKotlinRandom

/** Tracks MCP session state for a single client connection. */
class McpSession {
    val id: String = generateId()
    var isInitialized: Boolean = false
        private set

    fun markInitialized() { isInitialized = true }

    companion object {
        private val ALPHABET = ('a'..'z').toList() + ('0'..'9').toList()

        private fun generateId(): String {
            val random = SecureRandom().asKotlinRandom()
            return (1..16).map { ALPHABET.random(random) }.joinToString("")
        }
    }
}
