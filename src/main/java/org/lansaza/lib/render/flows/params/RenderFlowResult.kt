package org.lansaza.lib.render.flows.params

/**
 * What checking a parameter's text gives: on success the encoded value, an optional message (such
 * as formula errors) and optional parsed data; on failure the error.
 */
class RenderFlowResult<D> private constructor(
    val value: RenderFlowParamValue?,
    val message: String?,
    val data: D?,
    val error: Exception?,
) {
    val isSuccess: Boolean
        get() = error == null

    companion object {
        @JvmStatic
        fun <D> success(value: RenderFlowParamValue, message: String? = null, data: D? = null): RenderFlowResult<D> =
            RenderFlowResult(value, message, data, null)

        @JvmStatic
        fun <D> failure(error: Exception): RenderFlowResult<D> =
            RenderFlowResult(null, error.message, null, error)

        @JvmStatic
        fun <D> failure(message: String): RenderFlowResult<D> = failure(IllegalArgumentException(message))
    }
}
