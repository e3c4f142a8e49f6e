/*
 * Contract for supplying an API key, optionally refreshed, plus a group id and reset.
 */
package org.lansaza.lib.firebase

interface APIKeys {

    val apiKey: String?

    fun getApiKey(refresh: Boolean): String?

    val groupId: String?

    fun reset()

}
