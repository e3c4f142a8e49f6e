/*
 * Per-flow key/value store on a thread-safe map; putting null removes the key.
 */
package org.lansaza.lib.render.flows

import java.util.concurrent.ConcurrentHashMap

public class FlowState(public val state: ConcurrentHashMap<String, Any> = ConcurrentHashMap()) {
    public inline fun <reified T : Any> getValueOr(id: String, default: T): T {
        // Missing or wrongly typed entries give default.
        return state[id] as? T ?: default
    }

    public fun <T : Any> putValue(id: String, value: T?) {
        if (value != null) {
            state[id] = value
        } else {
            state.remove(id)
        }
    }
}
