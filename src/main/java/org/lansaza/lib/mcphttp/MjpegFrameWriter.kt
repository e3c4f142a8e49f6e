/*
 * Writes each emitted JPEG byte array as one multipart part: a --frame boundary, Content-Type and
 * Content-Length headers, a blank line, the bytes and a closing CRLF.
 */
package org.lansaza.lib.mcphttp

import kotlinx.coroutines.flow.FlowCollector
import java.io.OutputStream

internal class MjpegFrameWriter(private val stream: OutputStream) : FlowCollector<ByteArray> {
    override suspend fun emit(value: ByteArray) {
        try {
            stream.write("--frame\r\n".toByteArray())
            stream.write("Content-Type: image/jpeg\r\n".toByteArray())
            stream.write("Content-Length: ${value.size}\r\n".toByteArray())
            stream.write("\r\n".toByteArray())
            stream.write(value)
            stream.write("\r\n".toByteArray())
            // Flushing after each part sends every frame to the client right away.
            stream.flush()
        } catch (e: Exception) {
            // Write failures are ignored
        }
    }
}
