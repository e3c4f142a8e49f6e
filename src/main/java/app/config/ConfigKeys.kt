/*
 * Holds string key-value pairs in a concurrent map, empty by default.
 */
package app.config

import java.util.concurrent.ConcurrentHashMap

data class ConfigKeys(
    val entries: ConcurrentHashMap<String, String> = ConcurrentHashMap()
)
