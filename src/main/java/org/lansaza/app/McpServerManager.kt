package org.lansaza.app

import org.lansaza.lib.mcphttp.McpHttpServer

/**
 * Holds the one running remote editor server, so the settings screen can show its state and stop
 * it. Starting a server stops the previous one first.
 */
object McpServerManager {

    private var server: McpHttpServer? = null

    val isRunning: Boolean get() = server?.isRunning == true

    /** Starts [server] on [ip], the address it listens on and shows in its URLs. */
    fun start(server: McpHttpServer, ip: String) {
        stop()
        server.start(ip)
        this.server = server
    }

    fun stop() {
        server?.stop()
        server = null
    }
}
