/*
 * Builds a RemoteConfig for tests that answers only "iconify_url", with the given server's
 * loopback base. Every other lookup returns empty, null or 0, except isPackageAllowed, which
 * returns true.
 */
package org.lansaza.lib.iconpicker

import com.google.gson.JsonElement
import com.sun.net.httpserver.HttpServer
import org.lansaza.lib.remoteconfig.RemoteConfig

/** A remote config whose only constant is the iconify base: [server] on loopback. */
fun iconifyConfig(server: HttpServer): RemoteConfig = object : RemoteConfig {
    override fun isPackageAllowed(pkg: String) = true
    override fun getConstantList(key: String): Array<String> = emptyArray()
    override fun getDecodedList(key: String): Array<String> = emptyArray()
    override fun getFeature(featuredName: String) = null
    override fun getSeed() = ""
    override fun getProcessName() = ""
    override fun getJsonElement(key: String): JsonElement? = null
    override fun getConstant(key: String): String? =
        if (key == "iconify_url") "http://127.0.0.1:${server.address.port}/" else null
    override fun getLastUpdated() = 0L
}
