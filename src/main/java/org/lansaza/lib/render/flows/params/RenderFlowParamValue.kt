/*
 * Serializable inline wrapper holding a flow parameter's value as a string.
 */
package org.lansaza.lib.render.flows.params

import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

@Serializable
@JvmInline
value class RenderFlowParamValue(val data: String)
