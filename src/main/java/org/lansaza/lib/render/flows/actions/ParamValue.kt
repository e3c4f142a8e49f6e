package org.lansaza.lib.render.flows.actions

/**
 * A value passed along a flow: each action gets the result of the one before it. The kinds are
 * the ones in ActionValue.
 */
sealed interface ParamValue<T> {
    val value: T
}
