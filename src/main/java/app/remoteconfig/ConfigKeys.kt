/*
 * Wraps a thread-safe string-to-string map that starts empty by default.
 */
package app.remoteconfig

import java.util.concurrent.ConcurrentHashMap

data class ConfigKeys(
    val entries: ConcurrentHashMap<String, String> = ConcurrentHashMap()
)
