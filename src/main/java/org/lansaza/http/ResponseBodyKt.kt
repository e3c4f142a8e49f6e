/*
 * Reads a response's body as text, always closing both the response and the body, and turns
 * failures into null.
 */
package org.lansaza.http

import okhttp3.Response
import org.lansaza.lib.AppLogger
import java.io.IOException

/**
 * With checkSuccess false, error statuses still return their body. An IOException is logged with
 * uri. A missing body fails the !! check and returns null without any log.
 */
fun Response.readBody(uri: String? = null, checkSuccess: Boolean = true): String? {
    return try {
        use { response ->
            body!!.use { body ->
                if (checkSuccess && !response.isSuccessful) {
                    throw IOException("Unexpected code $response")
                }
                body.string()
            }
        }
    } catch (exception: IOException) {
        AppLogger.warn("HTTPCall", "${exception.message}($uri)")
        null
    } catch (exception: NullPointerException) {
        null
    }
}
