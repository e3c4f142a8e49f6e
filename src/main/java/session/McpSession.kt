package session

/**
 * Bridge from the editor HTTP server to a remote editor session: connect to it by its WebSocket
 * URL, load a preset into it, read its status, disconnect. The server adds the /api/session
 * routes only when it is given one.
 */
interface McpSession {

    suspend fun connect(wsUrl: String): Result

    suspend fun loadPreset(name: String, layout: String?, srcPath: String?): Result

    suspend fun getStatus(): Result

    suspend fun disconnect(): Result

    /** success with data (and the device name after connect), or an error message. */
    data class Result(
        val success: Boolean,
        val data: Map<String, Any?>? = null,
        val device: String? = null,
        val error: String? = null,
    )
}
