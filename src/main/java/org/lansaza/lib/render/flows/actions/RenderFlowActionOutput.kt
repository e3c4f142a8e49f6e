package org.lansaza.lib.render.flows.actions

/**
 * What an action hands to the next one: its own text, or (CLONE) the value it received.
 */
enum class RenderFlowActionOutput {
    TEXT,
    CLONE,
}
