/*
 * Keeps a single API token in SharedPreferences. getToken returns the stored token, or creates and
 * saves a new one when it is missing or empty. isValidToken checks a presented token against the
 * stored value. Tokens are 16 characters drawn with SecureRandom.
 */
package org.lansaza.lib.mcpcore

import android.content.SharedPreferences
import java.security.MessageDigest
import java.security.SecureRandom

object ApiTokenStore {

    private const val TOKEN_PREF_KEY = "mcp_api_token"
    private const val TOKEN_LENGTH = 16
    /**
     * 36 symbols, so each token is one of 36^16 strings.
     */
    private val TOKEN_CHARS = ('a'..'z') + ('0'..'9')
    private val secureRandom = SecureRandom()

    fun getToken(prefs: SharedPreferences): String {
        return prefs.getString(TOKEN_PREF_KEY, null)
            ?.takeIf { it.isNotEmpty() }
            ?: generateToken(prefs)
    }

    fun generateToken(prefs: SharedPreferences): String {
        val token = (1..TOKEN_LENGTH)
            .map { TOKEN_CHARS[secureRandom.nextInt(TOKEN_CHARS.size)] }
            .joinToString("")
        // apply() writes asynchronously, but the returned token is usable at once. Calling this
        // again replaces the old token, which then stops validating.
        prefs.edit().putString(TOKEN_PREF_KEY, token).apply()
        return token
    }

    fun isValidToken(prefs: SharedPreferences, token: String): Boolean {
        // Until getToken or generateToken has stored a token, every check returns false. An empty
        // presented token is also rejected.
        val stored = prefs.getString(TOKEN_PREF_KEY, null) ?: return false
        // Constant-time comparison to prevent timing attacks
        return token.isNotEmpty() && MessageDigest.isEqual(
            stored.toByteArray(Charsets.UTF_8),
            token.toByteArray(Charsets.UTF_8),
        )
    }
}
