package org.lansaza.lib.mcpcore

/**
 * The answer to a [CallRequest]: status, extra headers and a JSON, text or binary body.
 */
sealed class CallResult {
    abstract val statusCode: Int
    abstract val headers: Map<String, String>

    data class JsonResponse(
        override val statusCode: Int,
        val value: String,
        override val headers: Map<String, String> = emptyMap(),
    ) : CallResult()

    data class TextResponse(
        override val statusCode: Int,
        val value: String,
        override val headers: Map<String, String> = emptyMap(),
    ) : CallResult()

    data class BinaryResponse(
        override val statusCode: Int,
        val contentType: String,
        val bytes: ByteArray,
        override val headers: Map<String, String> = emptyMap(),
    ) : CallResult()
}
